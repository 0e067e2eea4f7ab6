/*
 * Shows stored scan errors as a list, grouped by error id and titled with the name of the event
 * type each group belongs to. onCreate requests the event list through EventService. Only once
 * that call succeeds does the callback read the errors from HubCompanionBarcodeDB, group them into
 * errorList, reverse the list and bind it to the ListView. The click listener is attached at once
 * but reads errorList when a row is tapped, and it hands the tapped group to ErrorDetailActivity
 * as Gson JSON.
 */
package com.garvinix.hubcompanion.Views

import android.content.Intent
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.garvinix.hubcompanion.Adapter.ErrorListAdapter
import com.garvinix.hubcompanion.Client.ApiClient
import com.garvinix.hubcompanion.Data.HubCompanionBarcodeDB
import com.garvinix.hubcompanion.Models.Api.ApiModels.EventResponse
import com.garvinix.hubcompanion.Models.Error.ErrorListModel
import com.garvinix.hubcompanion.Models.Error.ErrorModel
import com.garvinix.hubcompanion.Models.ScanParcel.ScanParcelGridModel
import com.garvinix.hubcompanion.R
import com.garvinix.hubcompanion.Service.EventService
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ErrorActivity : AppCompatActivity() {

    /**
     * Error groups, one per distinct errorId, in the order the adapter shows them. The list is
     * filled only inside the event-list callback and is never reassigned, so the adapter and the
     * click listener share this one instance.
     */
    private lateinit var errorList:ArrayList<ErrorListModel>;
    /**
     * Event types from the successful response, used only to look up a group's title by type.
     */
    private lateinit var scanParcelList:ArrayList<ScanParcelGridModel>;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)
        errorList = ArrayList<ErrorListModel>()
        scanParcelList = ArrayList<ScanParcelGridModel>()

        var eventService = ApiClient.client.create(EventService::class.java)

        val call = eventService.listEvent()
        call.enqueue(object : Callback<EventResponse> {
            override fun onResponse(
                call: Call<EventResponse>,
                response: Response<EventResponse>,
            ) {
                // On an unsuccessful response nothing is bound and the list stays empty; no
                // message is shown.
                if (response.isSuccessful) {
                    val original = response.body()!!
                    scanParcelList = ArrayList<ScanParcelGridModel>()
                    original.data.forEach {
                        var scan = ScanParcelGridModel(it.id, it.description, it.icon, it.reasons, it.type.toInt(),it.scenarioType)
                        scanParcelList.add(scan)
                    }
                    var db = HubCompanionBarcodeDB(this@ErrorActivity)
                    db.open()
                    // group stored errors by error id, titled by the matching event type
                    db.getErrror().forEach {
                        // A linear search of the groups built so far. A new group is created only
                        // when none matches, so at most one can match and lots[0] is that group.
                        // Errors with ids A, B, A give group A holding two errors and group B
                        // holding one, and each group keeps the datetime of its first error.
                        var lots = errorList.filter { s -> s.id == it.errorId }
                        if (lots.isNotEmpty()) {
                            lots[0].errorList.add(it)
                        } else {

                            var err_arr = arrayListOf<ErrorModel>()
                            err_arr.add(it)
                            // Compares the event type, stored as an Int, with the error's event
                            // string as text, so event "40" matches type 40.
                            var desc_for_type = scanParcelList.filter { f -> f.type.toString() == it.event }
                            if (desc_for_type.isEmpty()) {
                                // With no matching event type, the title falls back to a fixed
                                // label: "DELY" for event "40" and "REFU" for any other event.
                                var name = if (it.event == "40") "DELY" else "REFU"
                                errorList.add(
                                    ErrorListModel(
                                        it.errorId,
                                        it.datetime,
                                        err_arr,
                                        it.event,
                                        name
                                    )
                                )
                            } else {
                                errorList.add(
                                    ErrorListModel(
                                        it.errorId,
                                        it.datetime,
                                        err_arr,
                                        it.event,
                                        desc_for_type[0].title
                                    )
                                )
                            }
                        }
                    }
                    db.close()
                    // Reverses in place rather than reassigning errorList, so the field the click
                    // listener reads is the same list the adapter gets. Groups built as A then B
                    // are shown as B then A.
                    var revertlist = errorList.reversed();
                    errorList.clear()
                    errorList.addAll(revertlist);
                    val lstError = findViewById<ListView>(R.id.lstError)

                    var adapter = ErrorListAdapter(errorList, this@ErrorActivity)
                    lstError.adapter = adapter

                }

            }

            override fun onFailure(call: Call<EventResponse>, t: Throwable) {
                // A network or parsing failure shows the throwable's message, and the list stays
                // empty.
                Toast.makeText(applicationContext, t.message, Toast.LENGTH_LONG).show()
            }

        })

        var activity:ErrorActivity = this
        // Set before the response arrives. The ListView has no rows until the adapter is bound,
        // and position indexes errorList directly because the adapter holds that same list.
        val eventListener = AdapterView.OnItemClickListener { parent, v, position, id ->
            val item = activity.errorList[position]
            var gson = Gson();
            // The whole group, with its errors, is sent as a JSON string under "error"; eventname
            // passes its title separately.
            val errorStr = gson.toJson(item)
            var intent = Intent(activity, ErrorDetailActivity::class.java)
            intent.putExtra("error", errorStr)
            intent.putExtra("eventname", item.eventName)
            activity.startActivity(intent)
        }
        findViewById<ListView>(R.id.lstError).onItemClickListener = eventListener
    }
}
