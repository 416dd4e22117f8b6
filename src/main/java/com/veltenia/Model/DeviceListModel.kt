/*
 * Holds one device record and converts it between three forms: a server JSON object, a database
 * Cursor row and ContentValues for writing a row. The JSON constructor prepends caller-supplied
 * base URLs to the room, category and distributor image names, so rows written through
 * contentValues hold the full URLs and the Cursor constructor reads them back unchanged. The
 * column names in the Cursor constructor and in contentValues match each other but differ from
 * some property and JSON key names. getData and getSingleData turn a query result into models, and
 * Serializable lets a whole instance be passed along.
 */
package com.veltenia.Model

import android.content.ContentValues
import android.database.Cursor
import java.io.Serializable
import org.json.JSONObject

/**
 * As a data class, equals, hashCode, copy and toString use only the primary-constructor
 * properties, so arrayList and isSelected are ignored by them.
 */
data class DeviceListModel(
    var id: Int = 0,
    var name: String = "",
    var device_image: String = "",
    var product_code: String = "",
    var secure_code: String = "",
    var product_id: Int = 0,
    var is_child_lock: Int = 0,
    var activated_on: Long = 0,
    var expired_on: Long = 0,
    var barcode: String = "",
    var room_id: Int = 0,
    var is_active: Int = 0,
    var is_deleted: Int = 0,
    var product_name: String = "",
    var room_name: String = "",
    var room_image: String = "",
    var is_owner: Int = 0,
    var category_name: String = "",
    var category_image: String = "",
    var mqtt_port: String = "",
    var mqtt_username: String = "",
    var mqtt_password: String = "",
    var mqtt_url: String = "",
    var mqtt_client_id: String = "",
    var distributor_name: String = "",
    var distributor_logo: String = "",
    var distributor_number1: String = "",
    var distributer_number2: String = "",
    var distributor_email: String = "",
    var distributor_website: String = ""

) : Serializable {


    /**
     * Created on the first getData call and never cleared, so rows from later calls on the same
     * instance are appended to it. Reading it before any getData call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var arrayList: ArrayList<DeviceListModel>

    /**
     * Not part of the primary constructor, the JSON or the database columns, so every newly built
     * instance starts at false.
     */
    var isSelected = false

    /**
     * A null jsonObject leaves every property at its default. Missing keys also fall back to
     * defaults, because optInt and optLong give 0 and optString gives "".
     */
    constructor(
        jsonObject: JSONObject?,
        room_image_url: String,
        category_image_url: String,
        distributor_image_url: String
    ) : this() {
        if (jsonObject != null) {
            jsonObject.apply {
                id = optInt("id")
                name = optString("name")
                device_image = optString("device_image")
                product_code = optString("product_code")
                secure_code = optString("secure_code")
                product_id = optInt("product_id")
                is_child_lock = optInt("is_child_lock")
                activated_on = optLong("activated_on")
                expired_on = optLong("expired_on")
                barcode = optString("barcode")
                room_id = optInt("room_id")
                is_active = optInt("is_active")
                is_deleted = optInt("is_deleted")
                product_name = optString("product_name")
                room_name = optString("room_name")

                // Image fields arrive as file names and get the given base URLs prepended
                room_image = room_image_url + optString("room_image")

                is_owner = optInt("is_owner")
                category_name = optString("category_name")

                // If the key is missing, optString gives "", so the field becomes the bare base
                // URL rather than an empty string. For example, base "img/cat/" and name "fan.png"
                // give "img/cat/fan.png".
                category_image = category_image_url + optString("category_image")


                mqtt_url = optString("mqtt_url")
                mqtt_port = optString("mqtt_port")
                mqtt_client_id = optString("mqtt_client_id")
                mqtt_username = optString("mqtt_username")
                mqtt_password = optString("mqtt_password")


                distributor_name = optString("distributor_name")

                distributor_logo = distributor_image_url + optString("distributor_logo")

                // The JSON keys differ from the property names here. distributor_phone_number and
                // distributor_phone_number_2 fill the two number fields, and
                // distributor_website_id fills distributor_website.
                distributor_number1 = optString("distributor_phone_number")
                distributer_number2 = optString("distributor_phone_number_2")
                distributor_email = optString("distributor_email")
                distributor_website = optString("distributor_website_id")


            }
        }
    }

    /**
     * Reads only the row the cursor currently points at, so the caller must position it first.
     * getColumnIndex returns -1 for an absent column, which makes the following get call fail, so
     * the query must include every column listed here.
     */
    constructor(cursor: Cursor) : this() {
        // The column device_api_id holds the server id, and contentValues writes id back under the
        // same name.
        id = cursor.getInt(cursor.getColumnIndex("device_api_id"))
        name = cursor.getString(cursor.getColumnIndex("name"))
        device_image = cursor.getString(cursor.getColumnIndex("device_image"))
        product_code = cursor.getString(cursor.getColumnIndex("product_code"))
        // The column is security_code while the property is secure_code. contentValues uses the
        // same column name.
        secure_code = cursor.getString(cursor.getColumnIndex("security_code"))
        product_id = cursor.getInt(cursor.getColumnIndex("product_id"))
        is_child_lock = cursor.getInt(cursor.getColumnIndex("is_child_lock"))
        activated_on = cursor.getLong(cursor.getColumnIndex("activated_on"))
        expired_on = cursor.getLong(cursor.getColumnIndex("expired_on"))
        barcode = cursor.getString(cursor.getColumnIndex("barcode"))
        room_id = cursor.getInt(cursor.getColumnIndex("room_id"))
        is_active = cursor.getInt(cursor.getColumnIndex("is_active"))
        is_deleted = cursor.getInt(cursor.getColumnIndex("is_deleted"))
        product_name = cursor.getString(cursor.getColumnIndex("product_name"))
        room_name = cursor.getString(cursor.getColumnIndex("room_name"))
        room_image = cursor.getString(cursor.getColumnIndex("room_image"))
        is_owner = cursor.getInt(cursor.getColumnIndex("is_owner"))
        category_name = cursor.getString(cursor.getColumnIndex("category_NAME"))
        category_image = cursor.getString(cursor.getColumnIndex("category_image"))

        mqtt_port = cursor.getString(cursor.getColumnIndex("mqtt_port"))
        mqtt_username = cursor.getString(cursor.getColumnIndex("mqtt_username"))
        mqtt_password = cursor.getString(cursor.getColumnIndex("mqtt_password"))
        mqtt_url = cursor.getString(cursor.getColumnIndex("mqtt_url"))
        mqtt_client_id =
            cursor.getString(cursor.getColumnIndex("mqtt_client_id"))

        distributor_name = cursor.getString(cursor.getColumnIndex("distributor_name"))
        distributor_logo = cursor.getString(cursor.getColumnIndex("distributor_logo"))
        distributor_number1 = cursor.getString(cursor.getColumnIndex("distributor_number1"))
        distributer_number2 = cursor.getString(cursor.getColumnIndex("distributor_number2"))
        distributor_email = cursor.getString(cursor.getColumnIndex("distributor_email"))
        distributor_website = cursor.getString(cursor.getColumnIndex("distributor_website"))


    }


    /**
     * Builds a new ContentValues on every access. Its keys mirror the Cursor constructor, so a row
     * written with it and read back restores every primary-constructor property.
     */
    val contentValues: ContentValues get() {
        val values = ContentValues()
        values.put("device_api_id", id)
        values.put("name", name)
        values.put("device_image", device_image)
        values.put("product_code", product_code)
        values.put("security_code", secure_code)
        values.put("product_id", product_id)
        values.put("is_child_lock", is_child_lock)
        values.put("activated_on", activated_on)
        values.put("expired_on", expired_on)
        values.put("barcode", barcode)
        values.put("room_id", room_id)
        values.put("is_active", is_active)
        values.put("is_deleted", is_deleted)
        values.put("product_name", product_name)
        values.put("room_name", room_name)
        values.put("room_image", room_image)
        values.put("is_owner", is_owner)
        values.put("category_NAME", category_name)
        values.put("category_image", category_image)

        values.put("mqtt_port", mqtt_port)
        values.put("mqtt_username", mqtt_username)
        values.put("mqtt_password", mqtt_password)
        values.put("mqtt_url", mqtt_url)
        values.put("mqtt_client_id", mqtt_client_id)

        values.put("distributor_name",distributor_name)
        values.put("distributor_logo",distributor_logo)
        values.put("distributor_number1",distributor_number1)
        values.put("distributor_number2",distributer_number2)
        values.put("distributor_email",distributor_email)
        values.put("distributor_website",distributor_website)

        return values
    }

    /**
     * Moves from the first row to the last and appends one model per row. An empty cursor leaves
     * the list as it was. Because the same list is returned and kept, calling this twice on one
     * instance returns duplicates. The cursor ends past its last row and is not closed here.
     */
    fun getData(cursor: Cursor): ArrayList<DeviceListModel> {
        if (!this::arrayList.isInitialized) {
            arrayList = ArrayList()
        }
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                arrayList.add(DeviceListModel(cursor))
            } while (cursor.moveToNext())
        }
        return arrayList
    }

    /**
     * Returns a model for the first row only. On an empty cursor it returns the receiver itself,
     * so callers can detect "no row" only by comparing identity or by checking the fields.
     */
    fun getSingleData(cursor: Cursor): DeviceListModel {
        if (cursor.count > 0) {
            cursor.moveToFirst()
            return DeviceListModel(cursor)
        }
        return this
    }
}
