/*
 * Offers delivery actions for a parcel. The DELY and REFU buttons are hidden unless their codes
 * appear in HCparams.instance.events_for_deliver, and each visible button opens MainActivity with
 * the scenario, event code and event type as extras. When HCparams has no instance, it opens
 * PinLoginScreen instead.
 */
package com.garvinix.hubcompanion.Views

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.garvinix.hubcompanion.Models.EventScenario
import com.garvinix.hubcompanion.Models.HCparams
import com.garvinix.hubcompanion.R

class DeliveryParcelActivity : AppCompatActivity()
{

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_parcel)

        if (HCparams.instance != null)
        {
            if (!HCparams.instance!!.events_for_deliver.any { it == "DELY" })
            {
                findViewById<Button>(R.id.btnDelyPackage).visibility = View.GONE
            }
            if (!HCparams.instance!!.events_for_deliver.any { it == "REFU" })
            {
                findViewById<Button>(R.id.btnRefuPackage).visibility = View.GONE
            }
        } else
        {
            // This activity is not finished here, so it stays beneath the login screen and its
            // buttons are still wired below.
            startActivity(Intent(this, PinLoginScreen::class.java))
        }
        // Both buttons share one Intent, and each click rewrites all three extras, so no value
        // carries over from the other button.
        val scanIntent = Intent(this, MainActivity::class.java)
        val context = this

        findViewById<Button>(R.id.btnBackDeliver).setOnClickListener {
            context.onBackPressed()
        }

        findViewById<Button>(R.id.btnDelyPackage).setOnClickListener( { view: View ->
            scanIntent.putExtra("event_scenario", EventScenario.DELIVER.ordinal)
            scanIntent.putExtra("event_id", "DELY")
            scanIntent.putExtra("event_type", 40)
            context.startActivity(scanIntent)
        });

        findViewById<Button>(R.id.btnRefuPackage).setOnClickListener({ view: View ->
            scanIntent.putExtra("event_scenario", EventScenario.REFU.ordinal)
            scanIntent.putExtra("event_id", "REFU")
            scanIntent.putExtra("event_type", 100)
            context.startActivity(scanIntent)
        });
    }
}
