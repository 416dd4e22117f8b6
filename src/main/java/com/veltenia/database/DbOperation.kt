/*
 * Wraps the DbHelper database with calls that take a table name to delete, insert, query and
 * update rows in the device and lift button tables. It also holds the column names that DbHelper
 * builds its tables from. Each call opens the database through the shared helper and keeps the
 * handle in DB, and query calls keep their result in the shared cursor field and return it to the
 * caller. Write calls close the database before returning. Because DB and cursor are single
 * fields, each call overwrites the handles left by the one before it.
 */
package com.veltenia.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.veltenia.Tools.Debug

class DbOperation(context: Context) {
    /**
     * A single helper per DbOperation instance, and every method opens its database from it.
     */
    private var DB_HELPER: DbHelper? = DbHelper(context)
    /**
     * Holds the database most recently opened by any method, and closeDB closes this handle.
     */
    private var DB: SQLiteDatabase? = null
    /**
     * Holds the cursor from the latest query, which the query methods return to the caller.
     */
    private var cursor: Cursor? = null

    companion object {
        //Table Tag
        const val DEVICE_TABLE = "device_table"

        //Columns Tag
        const val DEVICE_API_ID = "device_api_id"
        /**
         * These strings are spliced into DbHelper's CREATE TABLE statements, so renaming one
         * changes the schema only for newly created databases.
         */
        const val DEVICE_NAME = "name"
        const val DEVICE_IMAGE = "device_image"
        const val PRODUCT_CODE = "product_code"
        const val SECURITY_CODE = "security_code"
        const val PRODUCT_ID = "product_id"
        const val IS_CHILD_LOCK = "is_child_lock"
        const val ACTIVATED_ON = "activated_on"
        const val EXPIRED_ON = "expired_on"
        const val BARCODE = "barcode"
        const val ROOM_ID = "room_id"
        const val IS_ACTIVE = "is_active"
        /**
         * getRecordByKey filters on the literal "is_deleted" column rather than on this constant,
         * keeping only rows where it equals 0.
         */
        const val IS_DELETED = "is_deleted"
        const val PRODUCT_NAME = "product_name"
        const val ROOM_NAME = "room_name"
        const val ROOM_IMAGE = "room_image"
        const val IS_OWNER = "is_owner"
        const val CATEGORY_NAME = "category_NAME"
        const val CATEGORY_IMAGE = "category_image"
        const val MQTT_PORT = "mqtt_port"
        const val MQTT_USERNAME = "mqtt_username"
        const val MQTT_PASSWORD = "mqtt_password"
        const val MQTT_URL = "mqtt_url"
        const val MQTT_CLIENT_ID = "mqtt_client_id"
        const val DISTIBUTOR_NAME = "distributor_name"
        const val DISTRIBUTOR_LOGO = "distributor_logo"
        const val DISTRIBUTOR_NUMBER1 = "distributor_number1"
        const val DISTRIBUTOR_NUMBER2 = "distributor_number2"
        const val DISTRIBUTOR_EMAIL = "distributor_email"
        const val DISTRIBUTOR_WEBSITE = "distributor_website"

        //LIFT TABLE start

        //Table Tag
        const val LIFT_TABLE = "Lift_buttons_table"
        //Columns Tag
        const val LIFT_API_ID = "id"
        const val LIFT_BTN_NAME = "btn_name"
        const val LIFT_BTN_NUMBER = "button_number"
        const val LIFT_MAIN_NAME = "main_name"


        //LIFT TABLE end

    }
    /**
     * delete Table data
     *
     * @param tableName(string)
     */
    fun deleteTable(
        tableName: String
    ) {
        DB = DB_HELPER?.readableDatabase
        // Passing a null where clause deletes every row, while the table itself remains.
        DB?.delete(tableName, null, null)
        DB?.close()
    }

    /**
     * Insert Table data
     *
     * @param tableName(string)
     * @param contentValues(ContentValues)
     */
    fun insert(
        tableName: String,
        contentValues: ContentValues
    ) {
        DB = DB_HELPER?.writableDatabase
        // With CONFLICT_REPLACE, a row whose unique key already exists is replaced instead of
        // making the insert fail.
        DB?.insertWithOnConflict(tableName, "", contentValues, SQLiteDatabase.CONFLICT_REPLACE)
        DB?.close()
    }

    /**
     * Get All Table data
     *
     * @param tableName(string)
     * @return Cursor
     */
    fun getDataList(tableName: String): Cursor? {
        // The table name is concatenated into the SQL, and every row and column is selected.
        val selectQuery = "SELECT * FROM $tableName "
        try {
            DB = DB_HELPER?.readableDatabase
            cursor = DB?.rawQuery(selectQuery, null)
            if (cursor != null && cursor!!.count >= 0) {
                // Moves the cursor to the first row so the caller can read it right away. On an
                // empty result moveToFirst returns false.
                cursor!!.moveToFirst()
            } else {
                closeDB()
            }
        } catch (e: Exception) {
            // After an exception the method returns whatever the cursor field already holds: a
            // cursor left by an earlier call, or null.
            e.printStackTrace()
        }
        return cursor
    }

    /**
     * retrieve by key
     *
     * @param tableName(string)
     * @param key(string)
     * @param value(string)
     * @return Cursor
     */
    fun getRecordByKey(tableName: String, key: String, value: String): Cursor {
        // The key column name is concatenated into the SQL and the value is bound to ?. For
        // example, (device_table, device_api_id, "5") selects rows with is_deleted 0 and
        // device_api_id 5.
        val query =
            "SELECT * FROM " + tableName + " WHERE " + "is_deleted" + "==" + 0 + " AND " + key + " == ?"
        DB = DB_HELPER?.readableDatabase
        cursor = DB?.rawQuery(query, arrayOf(value))
        if (cursor != null && cursor!!.count >= 0) {
            cursor!!.moveToFirst()
        } else {
            closeDB()
        }
        return cursor!!
    }




    /**
     * retrieve by custom query
     *
     * @param query
     * @return Cursor
     */
    fun getRecordByQuery(query: String): Cursor? {
        DB = DB_HELPER?.readableDatabase
        cursor = DB?.rawQuery(query, null)
        // When the query returns zero rows, closeDB runs first, so the returned cursor is already
        // closed. When rows exist, the cursor and the database stay open for the caller.
        return if (cursor!!.count > 0) {
            cursor
        } else {
            closeDB()
            cursor
        }
    }

    /**
     * close the cursor and DB
     */
    private fun closeDB() {
        try {
            cursor?.close()
            // The cursor is closed first. A null DB throws here, and the exception is only
            // printed.
            DB!!.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Update record by key
     *
     * @param tableName(string)
     * @param keyId
     * @param cv(ContentValues)
     * @return Integer
     */
    fun update(tableName: String, keyId: String, cv: ContentValues): Int {
        var ret = 0
        try {
            DB = DB_HELPER!!.writableDatabase
            // The where clause is built from keyId and cv's own value for it. For example, with
            // keyId "device_api_id" and 7 in cv, the clause is "device_api_id=7". If cv has no
            // such value, the clause becomes "device_api_id=null", which matches no rows and gives
            // 0.
            ret = DB?.update(tableName, cv, keyId + "=" + cv[keyId], null)!!
            // Only the database is closed: a cursor a caller still reads stays open.
            DB?.close()
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure ret stays 0, and that 0 is still traced and returned below.
            DB!!.close()
        }
        Debug.trace(ret.toString() + " device id Updated ")
        return ret
    }


}
