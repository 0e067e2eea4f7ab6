/*
 * Builds the main menu from the session values in HCparams and sends each button to its screen.
 * Visibility is decided once in onCreate, so it reflects HCparams as it stood when the menu was
 * created. Logout removes the stored token, clears HCparams.instance and replaces the menu with
 * PinLoginScreen.
 */
package com.garvinix.hubcompanion.Views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.garvinix.hubcompanion.Models.HCparams
import com.garvinix.hubcompanion.R

/**
 * The main menu that the login opens and the other screens return to. Deliver is shown only to a
 * driver and Track only when the user's HC_params allow track_parcel.
 */
class MenuActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)

        if (!HCparams.isDriver) {
            findViewById<Button>(R.id.btn_deliver).visibility = View.GONE
        }
        // A null instance or a null track_parcel also hides Track, since only an explicit true
        // keeps it visible.
        if (HCparams.instance?.track_parcel != true) {
            findViewById<Button>(R.id.btn_track).visibility = View.GONE
        }

        findViewById<Button>(R.id.btn_scan).setOnClickListener {
            startActivity(Intent(this, EventSelector::class.java))
        }
        findViewById<Button>(R.id.btn_deliver).setOnClickListener {
            startActivity(Intent(this, DeliveryParcelActivity::class.java))
        }
        findViewById<Button>(R.id.btn_track).setOnClickListener {
            startActivity(Intent(this, TrackParcelScreen::class.java))
        }
        findViewById<Button>(R.id.btn_error).setOnClickListener {
            startActivity(Intent(this, ErrorActivity::class.java))
        }
        findViewById<Button>(R.id.btn_logout).setOnClickListener {
            val editor = getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE).edit()
            editor.remove("token")
            // apply saves in the background, but the in-memory preferences lose the token at once,
            // before PinLoginScreen opens.
            editor.apply()
            HCparams.instance = null
            startActivity(Intent(this, PinLoginScreen::class.java))
            finish()
        }
    }
}
