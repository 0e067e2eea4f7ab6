/*
 * Shows a grid of scannable event types fetched from the server, and sends a tap either straight
 * to scanning or to choosing a reason first. onCreate requests the event list. The callback keeps
 * only events whose id is in HCparams.instance.events_for_scan, picks each description by the
 * saved language, and binds the result to the grid. The click listener is set before the response
 * and reads scanParcelList at tap time, which is the same list the adapter holds. Back, whether
 * from the button or the system, leads to MenuActivity and closes this screen.
 */
package com.garvinix.hubcompanion.Views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.garvinix.hubcompanion.Adapter.ScanParcelGridViewAdapter
import com.garvinix.hubcompanion.Client.ApiClient
import com.garvinix.hubcompanion.Models.Api.ApiModels.EventResponse
import com.garvinix.hubcompanion.Models.HCparams
import com.garvinix.hubcompanion.Models.ScanParcel.ScanParcelGridModel
import com.garvinix.hubcompanion.R
import com.garvinix.hubcompanion.Service.EventService
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventSelector : AppCompatActivity() {
    private lateinit var eventService: EventService
    private lateinit var gridViewScanParcel: GridView
    /**
     * Assigned only in the success callback. The grid has no items to tap before then, so the
     * click listener does not reach it while it is still uninitialized.
     */
    private lateinit var scanParcelList: MutableList<ScanParcelGridModel>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_selector)
        gridViewScanParcel = findViewById(R.id.gr_scanparcel)
        eventService = ApiClient.client.create(EventService::class.java)
        findViewById<Button>(R.id.btnBack).setOnClickListener {
            this.onBackPressed()
        }
        val call = eventService.listEvent()
        call.enqueue(object : Callback<EventResponse> {
            override fun onResponse(
                call: Call<EventResponse>,
                response: Response<EventResponse>,
            ) {
                // An unsuccessful response leaves the grid empty without a message.
                if (response.isSuccessful) {
                    val original = response.body()!!

                    scanParcelList = ArrayList()
                    original.data.forEach {
                        // When HCparams.instance is null, no event is added, and PinLoginScreen is
                        // started once, in place of the grid.
                        if (HCparams.instance != null) {
                            // only events enabled for scanning are shown
                            if (HCparams.instance?.events_for_scan!!.contains(it.id)) {
                                // The language comes from "My_Lang" in "hubcompanion_ad". A
                                // missing value or a language other than en, hr or sl gives the
                                // default description.
                                val language =
                                    getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE).getString("My_Lang", "")
                                val desc = when (language) {
                                    "en" -> it.description
                                    "hr" -> it.descriptionHr
                                    "sl" -> it.descriptionSl
                                    else -> it.description
                                }
                                // The type is converted with toInt, so it must hold an integer
                                // text. The localized description chosen above is passed in place
                                // of the default one.
                                var scan = ScanParcelGridModel(
                                    it.id,
                                    desc,
                                    it.icon,
                                    it.reasons,
                                    it.type.toInt(),
                                    it.scenarioType
                                )
                                scanParcelList.add(scan)
                            }
                        } else {
                            val intent = Intent(this@EventSelector, PinLoginScreen::class.java)
                            this@EventSelector.startActivity(intent)
                            // Because forEach is inline, this return leaves onResponse itself, so
                            // the adapter below is never set.
                            return
                        }
                    }
                    // The adapter gets the same list the click listener indexes, so grid positions
                    // match list positions.
                    val gridViewAdapter = ScanParcelGridViewAdapter(scanParcelList, baseContext)
                    gridViewScanParcel.adapter = gridViewAdapter
                }
            }

            override fun onFailure(call: Call<EventResponse>, t: Throwable) {
                Toast.makeText(applicationContext, t.message, Toast.LENGTH_LONG).show()
            }

        })
        gridViewScanParcel.onItemClickListener =
            AdapterView.OnItemClickListener { parent, v, position, id ->
                if (scanParcelList[position].reasons.isEmpty()) {

                    var intent = Intent(this@EventSelector, MainActivity::class.java)
                    // The grid item's title is passed under event_id, together with its type and
                    // scenario type.
                    intent.putExtra("event_id", scanParcelList[position].title);
                    intent.putExtra("event_type", scanParcelList[position].type);
                    intent.putExtra("event_scenario", scanParcelList[position].scenarioType)
                    this@EventSelector.startActivity(intent)
                } else {
                    var intent = Intent(this@EventSelector, ReasonSelector::class.java)
                    var gson: Gson = Gson()
                    intent.putExtra("reasons", gson.toJson(scanParcelList[position].reasons));
                    intent.putExtra("eventType", scanParcelList[position].type);
                    startActivity(intent)
                }
            }

    }

    /**
     * Replaces the default back behaviour: MenuActivity is started and this activity is finished.
     * btnBack calls this too, so both paths act the same.
     */
    override fun onBackPressed() {

        val intent = Intent(this, MenuActivity::class.java)
        startActivity(intent)
        finish()
    }
}
