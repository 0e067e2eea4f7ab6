/*
 * Robolectric tests of tracking a parcel and of the screen that lists earlier scans. track() walks
 * from the login through the tracking screen to the result screen for one cargo id. The logs test
 * first makes the server record real delivery calls through ScanService. It then seeds rows
 * through db() and checks how the logs screen groups them and how a retry of checked rows changes
 * them. RecyclerView rows are read only after measure and layout, since before that no child views
 * exist.
 */
package com.garvinix.hubcompanion

import android.content.Context
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvinix.hubcompanion.Adapter.ErrorDetailRecyclerViewAdapter
import com.garvinix.hubcompanion.Client.ApiClient
import com.garvinix.hubcompanion.Models.Api.ApiModels
import com.garvinix.hubcompanion.Models.Error.ErrorDetail
import com.garvinix.hubcompanion.Service.ScanService
import com.garvinix.hubcompanion.Views.ConfirmTrackParcelScreen
import com.garvinix.hubcompanion.Views.ErrorActivity
import com.garvinix.hubcompanion.Views.ErrorDetailActivity
import com.garvinix.hubcompanion.Views.TrackParcelScreen
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Tracking a parcel, and the logs of earlier scans. */
class TrackAndLogsTest : AppTest() {
    /**
     * Both a known and an unknown id must open the result screen, so track() serves both tests
     * below.
     */
    private fun track(cargoId: String): ConfirmTrackParcelScreen {
        val menu = login()
        click(menu, R.id.btn_track)
        val track = next(menu, TrackParcelScreen::class.java)
        type(track, R.id.track_barcode_text, cargoId)
        click(track, R.id.btnEditTextConfirm)
        return next(track, ConfirmTrackParcelScreen::class.java)
    }

    @Test
    fun knownParcelShowsItsEventsAndDetails() {
        // The server builds each event's TimeOfScan as date + "T" + time, which the row shows
        // split as 15.12.2026 and 07:45:10. HUBIN is the StatusName that the server derives as the
        // _id of the event with the recorded type.
        val result = track("30000000000001")
        assertEquals("Sender: Vino d.o.o., Ulica 1, Osijek", text(result, R.id.txtTrackSenderInfo))
        assertEquals("Receiver: Tomislav Vuković, Glavna 5, Varaždin", text(result, R.id.txtTrackReceiverInfo))
        val rows = result.findViewById<RecyclerView>(R.id.recyclerView)
        rows.measure(0, 0); rows.layout(0, 0, 480, 800)
        assertEquals(2, rows.adapter!!.itemCount)
        val first = rows.getChildAt(0)
        assertEquals(listOf("15.12.2026", "07:45:10", "191", "HUBIN"),
            listOf(R.id.txtDate, R.id.txtTime, R.id.txtCenter, R.id.txtEvent).map { first.findViewById<TextView>(it).text.toString() })
        // The second event's dialog shows the description of its type from the server's events and
        // its recorded eventText as Info.
        rows.getChildAt(1).findViewById<TextView>(R.id.btnTrackInfo).performClick()
        val details = dialog()
        assertEquals("Description: Left the hub", details.findViewById<TextView>(R.id.txtTrackDialogEventDescription).text.toString())
        assertEquals("Info: Truck 12", details.findViewById<TextView>(R.id.txtTrackDialogDestination).text.toString())
    }

    @Test
    fun urovoReadOnTheScannersOwnActionIsTracked() = urovo {
        // The screen is started without a login. A 16-character read keeps its first 14 characters
        // as the cargoId extra.
        val track = start(TrackParcelScreen::class.java)
        decode(track, "3000000000000199")
        assertEquals("30000000000001", shadowOf(track).nextStartedActivity.getStringExtra("cargoId"))
    }

    @Test
    fun cameraStartsOnceItsPermissionIsGranted() = assertTrue(cameraStartsOnGrant(start(TrackParcelScreen::class.java)))

    @Test
    fun unknownParcelWarnsItIsNotInTheSystem() {
        // For an id not in its data the server answers isSuccess false, and the result screen must
        // show packageNotSystem.
        val result = track("39999999999999")
        assertEquals(result.getString(R.string.packageNotSystem), message(dialog()))
    }

    @Test
    fun logsGroupByLotAndRetryCheckedErrors() {
        login()
        // The token that login() stored is sent as a Bearer header, which the server needs to
        // accept the call and to name the user of each recorded event.
        val token = "Bearer " + RuntimeEnvironment.getApplication().getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE).getString("token", "")
        // Each call posts one scan for the given cargo id and waits for it with execute(). The
        // server keeps the latest delivery log per cargo id for these calls.
        val deliver = { cargoId: String -> ApiClient.client.create(ScanService::class.java)
            .scanAdd(ApiModels.ScanAddRequest(cargoId, "17.12.2026", "10:00:00", 40, false, true, 191, 10), token).execute() }
        deliver("10000000000002")
        // The server refuses a parcel that is out of its data, and accepts it again once it is back.
        val parcels = server.data.getAsJsonArray("parcels")
        val refused = parcels.first { it.asJsonObject["cargoId"].asString == "20000000000001" }
        parcels.remove(refused)
        deliver("20000000000001")
        // Once it is restored, a later retry of 20000000000001 can succeed, while its delivery log
        // still holds the refusal text.
        parcels.add(refused)
        val db = db()
        // The last argument, 7 or 8, splits the five rows into two groups. The None text counts as
        // a success and Pending as pending.
        db.addError("10000000000001", "10", "None", 191, "10", 7)
        db.addError("99999999999999", "10", "Parcel 99999999999999 is not in the system.", 191, "10", 7)
        db.addError("20000000000002", "10", "Timeout", 191, "10", 7)
        db.addError("10000000000002", "40", "Pending", 191, "10", 8)
        db.addError("20000000000001", "40", "Pending", 191, "10", 8)

        val logs = start(ErrorActivity::class.java)
        val list = logs.findViewById<ListView>(R.id.lstError)
        val groups = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        // Each row reads event/errors/successes/pending. The 7 group has two failed texts, one
        // None and no Pending. The 8 group has only its two Pending rows and is listed first.
        assertEquals(listOf("DELY/0/0/2", "HUBIN/2/1/0"), groups.map { row ->
            listOf(R.id.txtEEvent, R.id.txtNumberError, R.id.txtNumberSuccess, R.id.txtNumberPending)
                .joinToString("/") { row.findViewById<TextView>(it).text.toString() }
        })

        // Checking the second error (20000000000002) and retrying it makes that row SUCCESS and
        // its logged text None. 99999999999999 stays an error, so the second tab counts the
        // earlier None row and this one.
        list.performItemClick(null, 1, 0)
        val lot = next(logs, ErrorDetailActivity::class.java)
        val rows = lot.findViewById<RecyclerView>(R.id.rcyclerErrorDetail)
        rows.measure(0, 0); rows.layout(0, 0, 480, 800)
        assertEquals(lot.getString(R.string.totalNumberOfErrors) + " 2", text(lot, R.id.txtErrorTotalNumber))
        rows.getChildAt(1).findViewById<CheckBox>(R.id.chckErrorDetail).performClick()
        click(lot, R.id.btnRetryEventAssigment)
        val retried = (rows.adapter as ErrorDetailRecyclerViewAdapter).list
        assertEquals(listOf(ErrorDetail.ERROR, ErrorDetail.SUCCESS), retried.map { it.errorDetail })
        assertEquals("None", db().getErrror().first { it.barcodeName == "20000000000002" }.errorText)
        lot.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        assertEquals(lot.getString(R.string.totalNumberOfSuccessful) + " 2", text(lot, R.id.txtErrorTotalNumber))

        // The only error in this group is the refusal for 20000000000001, read from the server's
        // delivery log. Retrying it records a new type-40 event and sets its text to None.
        // 10000000000002, whose delivery succeeded, also ends as None, so the second tab counts
        // two.
        list.performItemClick(null, 0, 0)
        val delivery = next(logs, ErrorDetailActivity::class.java)
        val refusedRows = delivery.findViewById<RecyclerView>(R.id.rcyclerErrorDetail)
        refusedRows.measure(0, 0); refusedRows.layout(0, 0, 480, 800)
        assertEquals(delivery.getString(R.string.totalNumberOfErrors) + " 1", text(delivery, R.id.txtErrorTotalNumber))
        assertEquals("Parcel 20000000000001 is not in the system.", refusedRows.getChildAt(0).findViewById<TextView>(R.id.txtErrorDetailText).text.toString())
        refusedRows.getChildAt(0).findViewById<CheckBox>(R.id.chckErrorDetail).performClick()
        click(delivery, R.id.btnRetryEventAssigment)
        assertEquals(listOf(ErrorDetail.SUCCESS), (refusedRows.adapter as ErrorDetailRecyclerViewAdapter).list.map { it.errorDetail })
        assertEquals("40", events("20000000000001").last()["type"].asString)
        assertEquals("None", db().getErrror().first { it.barcodeName == "20000000000001" }.errorText)
        delivery.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        assertEquals(delivery.getString(R.string.totalNumberOfSuccessful) + " 2", text(delivery, R.id.txtErrorTotalNumber))
        assertEquals("None", db().getErrror().first { it.barcodeName == "10000000000002" }.errorText)
    }
}
