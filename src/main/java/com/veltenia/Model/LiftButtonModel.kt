/*
 * Holds one lift button and moves it between JSON, a database row read through a Cursor, and
 * ContentValues for writing. The database uses the columns btn_name and device_api_id for name and
 * device_id. getData gathers every cursor row into a list that stays on the instance.
 */
package com.veltenia.Model

import android.content.ContentValues
import android.database.Cursor

import java.io.Serializable
import java.util.ArrayList

import org.json.JSONObject

data class LiftButtonModel(var id: Int = 0, var name: String="", var main_name: String="", var button_number: String="", var device_id: String = "") : Serializable {

    /**
     * isSelected is declared in the body, so equals, hashCode and copy ignore it.
     */
    var isSelected = false
    lateinit var arrayList: ArrayList<LiftButtonModel>

    /**
     * A null object keeps the defaults: id 0 and empty strings. Missing keys also give 0 or "".
     */
    constructor(jsonObject: JSONObject?) : this() {
        if (jsonObject != null) {
            this.id = jsonObject.optInt("id")
            this.name = jsonObject.optString("name")
            this.main_name = jsonObject.optString("main_name")
            this.button_number = jsonObject.optString("button_number")
            this.device_id = jsonObject.optString("device_id")
        }
    }

    constructor(cursor: Cursor) : this() {
        // getColumnIndex returns -1 for an absent column, so the cursor must contain all five
        // columns.
        this.id = cursor.getInt(cursor.getColumnIndex("id"))
        this.name = cursor.getString(cursor.getColumnIndex("btn_name"))
        this.main_name = cursor.getString(cursor.getColumnIndex("main_name"))
        this.button_number = cursor.getString(cursor.getColumnIndex("button_number"))
        this.device_id = cursor.getString(cursor.getColumnIndex("device_api_id"))
    }

    val contentValues: ContentValues get() {
        val contentValuse = ContentValues()
        contentValuse.put("id", this.id)
        contentValuse.put("btn_name", this.name)
        contentValuse.put("main_name", this.main_name)
        contentValuse.put("button_number", this.button_number)
        contentValuse.put("device_api_id", this.device_id)
        return contentValuse
    }

    fun getData(cursor: Cursor): ArrayList<LiftButtonModel> {
        // The list persists across calls, so a second getData call appends its rows after the
        // first call's rows.
        if (!::arrayList.isInitialized) {
            arrayList = ArrayList()
        }
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                arrayList.add(LiftButtonModel(cursor))
            } while (cursor.moveToNext())
        }
        return arrayList
    }
}
