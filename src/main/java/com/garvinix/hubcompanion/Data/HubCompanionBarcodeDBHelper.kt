/*
 * Defines and rebuilds the schema for the barcode database. SQLiteOpenHelper calls onCreate when
 * the file does not exist yet, and calls onUpgrade when the stored version is lower than the one
 * passed in. The Barcode table keeps scans with a sendToServer flag limited to 0 or 1. The Error
 * table records failures, and its time column defaults to the moment of insert.
 */
package com.garvinix.hubcompanion.Data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class HubCompanionBarcodeDBHelper(
    context: Context?,
    name: String?,
    version: Int,
    params: SQLiteDatabase.OpenParams?
) :
    SQLiteOpenHelper(context, name, null, version) {

    private val DatabaseTable = "Barcode"

    //Error
    private val ErrorTable = "Error"

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(
            "CREATE TABLE $DatabaseTable(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "barcodeName TEXT NOT NULL, " +
                    "event TEXT NOT NULL," +
                    "sendToServer BOOLEAN NOT NULL CHECK (sendToServer IN (0, 1)));"
        )
        db?.execSQL("CREATE TABLE $ErrorTable(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "barcodeName TEXT NOT NULL," +
                "event TEXT NOT NULL," +
                "errorText TEXT NOT NULL," +
                "eventCountry INTEGER," +
                "eventLocation INTEGER," +
                "time datetime default current_timestamp," +
                "errorId INTEGER" +
                ")")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // An upgrade drops both tables, discarding every stored scan and error, then recreates
        // them empty through onCreate.
        db?.execSQL("DROP TABLE IF EXISTS $DatabaseTable")
        db?.execSQL("DROP TABLE IF EXISTS $ErrorTable")
        onCreate(db)
    }
}
