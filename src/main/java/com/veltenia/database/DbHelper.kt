/*
 * Creates the app's SQLite schema. The helper is opened with DB_NAME and DB_VERSION, and when no
 * database file exists yet, the first open runs onCreate, which executes both CREATE TABLE strings
 * from the companion. Every table and column name comes from DbOperation's companion, so the two
 * classes must agree on each name. DbOperation gets its readable and writable databases through
 * this helper.
 */
package com.veltenia.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DbHelper(
    context: Context
) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase?) {
        // The device table is created before the lift table. Both statements use IF NOT EXISTS, so
        // running them again leaves existing tables and their rows untouched.
        db?.execSQL(CREATE_DEVICE_TABLE)
        db?.execSQL(CREATE_LIFT_Buttons_TABLE)
    }

    /**
     * When DB_VERSION is raised above the installed version, this method is called and changes
     * nothing, so existing databases keep their old tables and columns.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    /**
     * In both tables the key column is declared with UNIQUE ... ON CONFLICT REPLACE. An insert
     * whose key already exists therefore deletes the old row and stores the new one. The lift
     * table's device_api_id column is declared text, while the device table declares the same name
     * as INTEGER.
     */
    companion object {
        //Setup Database Version
        val DB_VERSION = 1
        //Setup Database Name
        const val DB_NAME = "oob_elevator.db"
        //Table Create Query
        const val CREATE_DEVICE_TABLE = ("CREATE TABLE IF NOT EXISTS " + DbOperation.DEVICE_TABLE + " ("
                + DbOperation.DEVICE_API_ID + " INTEGER PRIMARY KEY NOT NULL,"
                + DbOperation.DEVICE_NAME + " text,"
                + DbOperation.DEVICE_IMAGE + " text,"
                + DbOperation.PRODUCT_CODE + " text,"
                + DbOperation.SECURITY_CODE + " text,"
                + DbOperation.PRODUCT_ID + " integer,"
                + DbOperation.IS_CHILD_LOCK + " integer,"
                + DbOperation.ACTIVATED_ON + " long,"
                + DbOperation.EXPIRED_ON + " long,"
                + DbOperation.BARCODE + " text,"
                + DbOperation.ROOM_ID + " integer,"
                + DbOperation.IS_ACTIVE + " integer,"
                + DbOperation.IS_DELETED + " integer,"
                + DbOperation.PRODUCT_NAME + " text,"
                + DbOperation.ROOM_NAME + " text,"
                + DbOperation.ROOM_IMAGE + " text,"
                + DbOperation.IS_OWNER + " integer,"
                + DbOperation.CATEGORY_NAME + " text,"
                + DbOperation.CATEGORY_IMAGE + " text,"
                + DbOperation.MQTT_PORT + " text,"
                + DbOperation.MQTT_USERNAME + " text,"
                + DbOperation.MQTT_PASSWORD + " text,"
                + DbOperation.MQTT_URL + " text,"
                + DbOperation.MQTT_CLIENT_ID + " text,"
                + DbOperation.DISTIBUTOR_NAME + " text,"
                + DbOperation.DISTRIBUTOR_LOGO + " text,"
                + DbOperation.DISTRIBUTOR_NUMBER1 + " text,"
                + DbOperation.DISTRIBUTOR_NUMBER2 + " text,"
                + DbOperation.DISTRIBUTOR_EMAIL + " text,"
                + DbOperation.DISTRIBUTOR_WEBSITE + " text,"
                + "UNIQUE(" + DbOperation.DEVICE_API_ID + ") ON CONFLICT REPLACE"
                + ")")

        //Table Create Query
        const val CREATE_LIFT_Buttons_TABLE = ("CREATE TABLE IF NOT EXISTS " + DbOperation.LIFT_TABLE + " ("
                + DbOperation.LIFT_API_ID + " INTEGER PRIMARY KEY NOT NULL,"
                + DbOperation.LIFT_BTN_NAME + " text,"
                + DbOperation.LIFT_MAIN_NAME + " text,"
                + DbOperation.LIFT_BTN_NUMBER + " text,"
                + DbOperation.DEVICE_API_ID + " text,"
                + "UNIQUE(" + DbOperation.LIFT_API_ID + ") ON CONFLICT REPLACE"
                + ")")

    }
}
