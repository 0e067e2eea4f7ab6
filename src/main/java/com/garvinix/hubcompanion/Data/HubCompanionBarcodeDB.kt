/*
 * Wraps a local SQLite database that holds scanned barcodes and logged errors, opened through
 * HubCompanionBarcodeDBHelper, which creates both tables. Callers must call open() first: it
 * caches one writable SQLiteDatabase in ourdatabase, and every later query and write goes through
 * that handle until close() releases the helper. Barcode rows are added, listed, updated and
 * deleted by _id. Error rows are inserted with their event details, read back as ErrorModel
 * objects, and later have their errorText overwritten.
 */
package com.garvinix.hubcompanion.Data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Build

import com.garvinix.hubcompanion.Models.Error.ErrorModel
import com.garvinix.hubcompanion.Models.ScanParcel.ConfirmScanRecyclerModel
import com.garvinix.hubcompanion.Models.ScanParcel.StatusType

import java.sql.SQLException

class HubCompanionBarcodeDB(context: Context) {
    /**
     * These column names must match the CREATE TABLE statements in HubCompanionBarcodeDBHelper,
     * and the Error keys below repeat the same strings for _id, barcodeName and event.
     */
    val keyId = "_id"
    val keyBarcodeName = "barcodeName"
    val keySendToServer = "sendToServer"
    val keyEvent = "event"
    var DatabaseDBName = "HubCompanionBarcodeDB"
    private val DatabaseTable = "Barcode"
    private val DatabaseVersion = 1
    private var ourHelper: HubCompanionBarcodeDBHelper? = null
    private val ourContext = context
    private var ourdatabase: SQLiteDatabase? = null

    //Error Table
    private val DatabaseErrorTable = "Error"
    val keyEId = "_id"
    val keyEBarcodeName = "barcodeName"
    val keyEEvent = "event"
    val keyErrorText = "errorText"
    val keyEventCountry = "eventCountry"
    val keyEventLocation = "eventLocation"
    val keyTime = "time"
    val keyErrorId = "errorId"

    @Throws(SQLException::class)
    fun open(): HubCompanionBarcodeDB {
        // The helper is built only when the device runs API level P (28) or newer. Otherwise
        // ourHelper stays null, so ourdatabase is set to null.
        if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
            ourHelper = HubCompanionBarcodeDBHelper(
                ourContext,
                DatabaseDBName,
                DatabaseVersion,
                null
            )
        }
        // On first access, writableDatabase creates the file or upgrades it through the helper's
        // onCreate or onUpgrade.
        ourdatabase = ourHelper?.writableDatabase
        return this
    }

    fun close() {
        // Closing the helper also closes the database handed out by writableDatabase, so no other
        // method here can run until open() is called again.
        ourHelper!!.close()
    }

    fun UpdateErrorSucces(id:Int) {
        // Marks an error row as resolved by replacing its text with the literal 'None'. An id that
        // matches no row changes nothing.
        ourdatabase?.execSQL("update $DatabaseErrorTable set $keyErrorText = 'None' where _id=$id")
    }
    fun UpdateError(id:Int,errorText:String) {
        // errorText is bound through the ? placeholder, so quotes inside the message are stored as
        // written.
        ourdatabase?.execSQL("update $DatabaseErrorTable set $keyErrorText = ? where _id=$id", arrayOf(errorText))
    }
    fun deleteId(id: Int) {
        ourdatabase?.execSQL("delete from $DatabaseTable where _id=$id")
    }
    /**
     * The time column is left unset so SQLite fills it with current_timestamp. The returned value
     * is the new row id, or -1 if the insert fails.
     */
    fun addError(barcodename: String?, event: String,errorText:String,eventCountry:Int,eventLocation:String,errorId:Int): Long {
        val value = ContentValues()
        value.put(keyEBarcodeName, barcodename)
        value.put(keyEEvent, event)
        value.put(keyErrorText, errorText)
        value.put(keyEventCountry, eventCountry)
        value.put(keyEventLocation, eventLocation)
        value.put(keyErrorId, errorId)
        return ourdatabase!!.insert(DatabaseErrorTable, null, value)
    }
    fun getErrror():ArrayList<ErrorModel>{
        // Selecting time here lets each ErrorModel carry the timestamp that SQLite assigned when
        // addError inserted the row.
        val cursor =  ourdatabase!!.rawQuery("SELECT "+keyTime+","+keyEId+","+keyEBarcodeName+","+keyEEvent+","+keyErrorId+","+keyErrorText+","+keyEventCountry+","+keyEventLocation+" FROM " +
                DatabaseErrorTable, null)
        var array = ArrayList<ErrorModel>()
        // moveToFirst returns false on an empty table, which yields an empty list. Otherwise the
        // loop reads one row and advances until isAfterLast.
        if(cursor.moveToFirst()) {
            while (cursor.isAfterLast == false) {
                var id = cursor.getInt(cursor.getColumnIndex(keyEId))
                var barcodeName = cursor.getString(cursor.getColumnIndex(keyEBarcodeName))
                var event = cursor.getString(cursor.getColumnIndex(keyEvent))
                var errorText = cursor.getString(cursor.getColumnIndex(keyErrorText))
                var eventCountry = cursor.getString(cursor.getColumnIndex(keyEventCountry))
                var eventLocation = cursor.getString(cursor.getColumnIndex(keyEventLocation))
                var time = cursor.getString(cursor.getColumnIndex(keyTime))
                var errorId = cursor.getInt(cursor.getColumnIndex(keyErrorId))

                array.add(ErrorModel(id,barcodeName,event,errorText,eventCountry,eventLocation,time,errorId))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return array
    }

    fun add(barcodename: String?, event: String, sendToServer: Boolean): Long {
        val value = ContentValues()
        value.put(keyBarcodeName, barcodename)
        // The Boolean is stored as 1 or 0, which satisfies the CHECK constraint on sendToServer.
        value.put(keySendToServer, sendToServer)
        value.put(keyEvent, event)
        return ourdatabase!!.insert(DatabaseTable, null, value)
    }

    /**
     * Returns only the barcode strings of every stored scan, duplicates included, in the order
     * SQLite returns them.
     */
    fun controlData(): ArrayList<String> {
        val cursor =
            ourdatabase!!.rawQuery("SELECT $keyBarcodeName FROM $DatabaseTable", null)
        var array = ArrayList<String>()
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                var barcodeName = cursor.getString(cursor.getColumnIndex(keyBarcodeName))
                array.add(barcodeName)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return array
    }

    /**
     * Reads every Barcode row whatever its sendToServer value. Each row is wrapped in a
     * ConfirmScanRecyclerModel that starts in StatusType.Wait, with an empty string and false for
     * its last two fields.
     */
    fun getIsNotServerData(): ArrayList<ConfirmScanRecyclerModel> {
        val cursor = ourdatabase!!.rawQuery(
            "SELECT $keyId,$keyBarcodeName,$keyEvent,$keySendToServer FROM $DatabaseTable",
            null
        )
        val array = ArrayList<ConfirmScanRecyclerModel>()
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                var id = cursor.getInt(cursor.getColumnIndex(keyId))
                val barcodeName = cursor.getString(cursor.getColumnIndex(keyBarcodeName))
                val event = cursor.getString(cursor.getColumnIndex(keyEvent))
                // Read as the stored integer, so true arrives as 1 and false as 0.
                val sendToServer = cursor.getInt(cursor.getColumnIndex(keySendToServer))
                array.add(
                    ConfirmScanRecyclerModel(
                        id, barcodeName, event,sendToServer, StatusType.Wait, "", false
                    )
                )
                cursor.moveToNext()
            }
        }
        cursor.close()
        return array
    }

    fun deleteAll() {
        // Clears only the Barcode table; rows in the Error table are kept.
        ourdatabase?.execSQL("delete from $DatabaseTable")
    }

    fun update(
        rowId: String,
        barcodename: String?,
        event: String,
        sendToServer: Boolean,
    ): Long {
        val value = ContentValues()
        value.put(keyBarcodeName, barcodename)
        value.put(keySendToServer, sendToServer)
        value.put(keyEvent, event)
        // Overwrites all three columns of the row whose _id equals rowId and returns the number of
        // rows changed, so 0 means no row had that id.
        return ourdatabase!!.update(
            DatabaseTable, value,
            "$keyId=?", arrayOf(rowId)
        ).toLong()
    }
}
