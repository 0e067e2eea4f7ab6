/*
 * Confirms a batch of locally stored scans with the server in two rounds and shows each row's
 * progress in a list. onCreate loads the rows from HubCompanionBarcodeDB into scanList. The
 * adapter displays that list and gets this activity as its CountTextListener, so it can refresh
 * the total. confirm sends every row in one scanSpecial call. Rows the answer accepts go on to
 * record, which sends one scanAdd each, while the rest are marked Failure and logged at once. The
 * waiting counter goes up for each scanAdd sent and down for each answer, and finishBatch runs
 * when it reaches zero.
 */
package com.garvinix.hubcompanion.Views

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garvinix.hubcompanion.Adapter.ConfirmScanRecyclerViewAdapter
import com.garvinix.hubcompanion.Client.ApiClient
import com.garvinix.hubcompanion.Data.HubCompanionBarcodeDB
import com.garvinix.hubcompanion.Models.Api.ApiModels.ScanAddRequest
import com.garvinix.hubcompanion.Models.Api.ApiModels.ScanSpecialRequest
import com.garvinix.hubcompanion.Models.Api.ApiModels.ScanSpecialResponse
import com.garvinix.hubcompanion.Models.Api.ApiModels.ScannAddResponse
import com.garvinix.hubcompanion.Models.ScanParcel.ConfirmScanRecyclerModel
import com.garvinix.hubcompanion.Models.ScanParcel.StatusType
import com.garvinix.hubcompanion.R
import com.garvinix.hubcompanion.Service.ScanService
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The end of a batch scan (scenario 0): lists the codes stored in the Barcode table and confirms
 * them to the server, first all together with scanSpecial, then each accepted one with scanAdd.
 */
class ConfirmScanScreen : AppCompatActivity(), ConfirmScanRecyclerViewAdapter.CountTextListener {
    /**
     * Event type from the launching intent, 0 when the extra is absent; sent as a string to
     * scanSpecial, as a Long to scanAdd, and written with every log row.
     */
    private var eventType = 0
    /**
     * Optional reason from the intent; scanAdd receives an empty string when it is null.
     */
    private var reason_name: String? = null
    /**
     * The same list instance the adapter shows; confirm changes its models in place and then
     * notifies the adapter, so replacing the list would leave the adapter showing the old one.
     */
    private lateinit var scanList: ArrayList<ConfirmScanRecyclerModel>
    private lateinit var adapter: ConfirmScanRecyclerViewAdapter
    /**
     * Opened once in onCreate and reused for loading the rows, logging every result and the final
     * deleteAll.
     */
    private lateinit var db: HubCompanionBarcodeDB
    /** Accepted rows whose scanAdd has not answered yet. */
    private var waiting = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_scan_screen)
        eventType = intent.getIntExtra("event_type", 0)
        reason_name = intent.getStringExtra("reason_name")

        db = HubCompanionBarcodeDB(this)
        db.open()
        // The rows that getIsNotServerData returns become both the shown list and the batch that
        // Confirm sends.
        scanList = db.getIsNotServerData()
        adapter = ConfirmScanRecyclerViewAdapter(scanList, this, this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Sets the total once at start; later refreshes come from the adapter through the listener
        // passed in above.
        countTextRefresh(scanList)

        findViewById<Button>(R.id.btnCountinueScan).setOnClickListener {
            // Continue scanning only closes this screen and leaves the stored rows untouched, so
            // they show up again next time.
            finish()
        }
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            confirm()
        }
    }

    /**
     * Title string, a space, then the list size; for example, 3 rows show the title followed by "
     * 3".
     */
    override fun countTextRefresh(list: ArrayList<ConfirmScanRecyclerModel>) {
        findViewById<TextView>(R.id.txtTotal).text = getString(R.string.totalEntriesTitle) + " " + list.size
    }

    private fun confirm() {
        val shared = getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE)
        // With no stored token the header becomes the literal "Bearer null".
        val token = "Bearer " + shared.getString("token", "null")
        val scanService = ApiClient.client.create(ScanService::class.java)
        val list = ArrayList<ScanSpecialRequest>()
        // One request item per row, carrying the row's id so that onResponse can match each answer
        // back to its row.
        scanList.forEach {
            list.add(ScanSpecialRequest(it.id, it.barcodeName, eventType.toString()))
        }
        scanService.scanSpecial(list, token).enqueue(object : Callback<ScanSpecialResponse> {
            override fun onResponse(call: Call<ScanSpecialResponse>, response: Response<ScanSpecialResponse>) {
                // A missing body or data list ends here without touching any row, so statuses and
                // waiting keep their values.
                val data = response.body()?.data ?: return
                // One lot number for the whole batch, so the logs show it as one group.
                val lotNo = (1..10000).random()
                // Each row is looked up in the answer by id; a row absent from the answer leaves
                // answer null, so isSpecialSuccess becomes false and the row is treated as
                // rejected.
                scanList.forEach { model ->
                    val answer = data.firstOrNull { it.id == model.id }
                    model.isSpecialSuccess = answer?.isSuccess == true
                    if (model.isSpecialSuccess) {
                        model.statusType = StatusType.Loading
                        // Raised before record sends its call; Retrofit delivers callbacks on the
                        // main thread, so no scanAdd answer can lower the counter until this loop
                        // has finished.
                        waiting++
                        record(scanService, token, model, lotNo)
                    } else {
                        model.statusType = StatusType.Failure
                        model.error = answer?.errorText
                        // Rejected rows are logged at once under the batch lot, with the server's
                        // error text or an empty string when it gave none.
                        db.addError(model.barcodeName, eventType.toString(), model.error ?: "", 191, "10", lotNo)
                    }
                }
                // A single refresh after the loop redraws the new status of every row.
                adapter.notifyDataSetChanged()
                // If no row was accepted, no scanAdd is pending and the batch ends here; for
                // example, 3 rows all rejected leave waiting at 0.
                if (waiting == 0) {
                    finishBatch()
                }
            }

            override fun onFailure(call: Call<ScanSpecialResponse>, t: Throwable) {
                // A failed scanSpecial only shows a toast; rows stay unchanged and the user can
                // press Confirm again.
                Toast.makeText(this@ConfirmScanScreen, t.message, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Records one accepted row with scanAdd and logs its result under the batch's lot number.
     */
    private fun record(scanService: ScanService, token: String, model: ConfirmScanRecyclerModel, lotNo: Int) {
        // Date and time come from one now() call, so both strings describe the same moment, in
        // dd.MM.yyyy and HH:mm:ss form.
        val localDateNow = LocalDateTime.now()
        val date = localDateNow.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        val time = localDateNow.format(DateTimeFormatter.ofPattern("HH:mm:ss"))
        // eventType goes as a Long here; a null reason_name is sent as an empty string.
        val scanAddRequest = ScanAddRequest(model.barcodeName, date, time, eventType.toLong(), false, true, 191, 10, reason_name ?: "")
        scanService.scanAdd(scanAddRequest, token).enqueue(object : Callback<ScannAddResponse> {
            override fun onResponse(call: Call<ScannAddResponse>, response: Response<ScannAddResponse>) {
                // An error status or a missing body counts as a failure, carrying the body's error
                // when there is one.
                answered(response.body()?.isSuccess == true, response.body()?.error)
            }

            override fun onFailure(call: Call<ScannAddResponse>, t: Throwable) {
                Toast.makeText(this@ConfirmScanScreen, t.message, Toast.LENGTH_LONG).show()
                // A network failure is handled as a failed answer with the exception's message, so
                // the counter still goes down and the batch can finish.
                answered(false, t.message)
            }

            // Shared end of both callbacks: sets the status, keeps the error only on failure, logs
            // "None" for success, and lowers waiting. For example, with 2 accepted rows the first
            // answer leaves 1 and the second reaches 0 and calls finishBatch.
            private fun answered(isSuccess: Boolean, error: String?) {
                model.statusType = if (isSuccess) StatusType.Correct else StatusType.Failure
                if (!isSuccess) {
                    model.error = error
                }
                db.addError(model.barcodeName, eventType.toString(), if (isSuccess) "None" else error ?: "", 191, "10", lotNo)
                adapter.notifyDataSetChanged()
                waiting--
                if (waiting == 0) {
                    finishBatch()
                }
            }
        })
    }

    /**
     * Every answer is in: the scanned codes are cleared and the user goes back to the menu.
     */
    private fun finishBatch() {
        // Runs once every answer is in, whether each row succeeded or failed, so the whole batch
        // is removed from local storage.
        db.deleteAll()
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.eventAssigmentDone))
        builder.setTitle(getString(R.string.result))
        // Only the OK button leaves this screen; it opens MenuActivity and finishes this activity.
        builder.setPositiveButton(getString(R.string.ok)) { _: DialogInterface, _: Int ->
            startActivity(Intent(this, MenuActivity::class.java))
            finish()
        }
        builder.show()
    }
}
