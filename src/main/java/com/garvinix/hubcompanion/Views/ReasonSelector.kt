/*
 * Shows a grid of reasons that arrive as a JSON list in the "reasons" extra, with one entry per
 * reason. Each description is picked by the language saved in shared preferences. Tapping an entry
 * opens MainActivity with that entry's title, type and description as extras. Back always goes to
 * MenuActivity and closes this screen.
 */
package com.garvinix.hubcompanion.Views

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.AdapterView.OnItemClickListener
import android.widget.GridView
import androidx.appcompat.app.AppCompatActivity
import com.garvinix.hubcompanion.Adapter.ScanParcelGridViewAdapter
import com.garvinix.hubcompanion.Models.Api.ApiModels.EventResponseDataReason
import com.garvinix.hubcompanion.Models.EventScenario
import com.garvinix.hubcompanion.Models.ScanParcel.ScanParcelGridModel
import com.garvinix.hubcompanion.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ReasonSelector : AppCompatActivity() {
    private lateinit var scanParcelList: MutableList<ScanParcelGridModel>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reason_selector)
        val gson = Gson()
        // Falls back to 0 when the extra is absent; every grid entry gets this same type, with the
        // MULTI scenario ordinal.
        val eventType = intent.getIntExtra("eventType", 0)
        val reasonsList = intent.getStringExtra("reasons")
        val listType = object : TypeToken<List<EventResponseDataReason?>?>() {}.type
        // The TypeToken keeps the generic element type, so Gson builds EventResponseDataReason
        // objects instead of plain maps.
        val reasons: List<EventResponseDataReason> = gson.fromJson(reasonsList, listType)
        // This one empty list is passed to every model built below.
        val parcelList: List<EventResponseDataReason?> = ArrayList()
        scanParcelList = ArrayList()
        for (reason in reasons) {
            val pref = getSharedPreferences("hubcompanion_ad", MODE_PRIVATE)
            // A missing "My_Lang" key reads as an empty string, which falls to the default
            // description.
            val lang = pref.getString("My_Lang", "")
            // "en", "sl" and "hr" pick a description; any other or missing language gives the
            // default one.
            val reasonDescription = when (lang) {
                "en" -> reason.description
                "sl" -> reason.descriptionSl
                "hr" -> reason.descriptionHr
                else -> reason.description
            }
            scanParcelList.add(
                ScanParcelGridModel(
                    reason.id,
                    reasonDescription,
                    "",
                    parcelList,
                    eventType,
                    EventScenario.MULTI.ordinal
                )
            )
        }
        val scanParcelGridView = findViewById<GridView>(R.id.GrdReasons)
        scanParcelGridView.adapter = ScanParcelGridViewAdapter(scanParcelList, this)
        // The clicked position is used as the index into scanParcelList.
        scanParcelGridView.onItemClickListener = OnItemClickListener { _, _, position, _ ->
            val intent = Intent(this@ReasonSelector, MainActivity::class.java)
            intent.putExtra(
                "event_id",
                scanParcelList[position].title
            )
            intent.putExtra(
                "event_type",
                scanParcelList[position].type
            )
            Log.e("desc", scanParcelList[position].description)
            intent.putExtra("reason_name", scanParcelList[position].description)
            startActivity(intent)
        }
    }

    /**
     * Starts MenuActivity and finishes, instead of returning to whatever screen opened this one.
     */
    override fun onBackPressed() {
        val intent = Intent(this@ReasonSelector, MenuActivity::class.java)
        startActivity(intent)
        finish()
    }
}
