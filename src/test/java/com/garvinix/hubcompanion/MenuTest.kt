/*
 * Robolectric tests that drive the menu, the language choice and the event selector by real
 * clicks. They then check which activity each click starts, what the preferences file holds and
 * which labels the event grid shows. Each screen reached is taken from the one before with next(),
 * so the steps run in the app's own order.
 */
package com.garvinix.hubcompanion

import android.content.Context
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garvinix.hubcompanion.Models.HCparams
import com.garvinix.hubcompanion.Views.DeliveryParcelActivity
import com.garvinix.hubcompanion.Views.ErrorActivity
import com.garvinix.hubcompanion.Views.EventSelector
import com.garvinix.hubcompanion.Views.LoginScreen
import com.garvinix.hubcompanion.Views.MainActivity
import com.garvinix.hubcompanion.Views.MenuActivity
import com.garvinix.hubcompanion.Views.PinLoginScreen
import com.garvinix.hubcompanion.Views.ReasonSelector
import com.garvinix.hubcompanion.Views.TrackParcelScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/** The menu, the language and the choice of an event. */
class MenuTest : AppTest() {
    /**
     * A getter, so the file is read again on each use and every assertion sees what has been
     * written to it by then.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE)

    @Test
    fun menuOpensEachScreenAndLogsOut() {
        val menu = login()
        // nextStartedActivity takes the intent off Robolectric's queue, so each check sees only
        // the start caused by its own click.
        mapOf(R.id.btn_scan to EventSelector::class.java, R.id.btn_deliver to DeliveryParcelActivity::class.java,
            R.id.btn_track to TrackParcelScreen::class.java, R.id.btn_error to ErrorActivity::class.java
        ).forEach { (button, screen) ->
            click(menu, button)
            assertEquals(screen.name, shadowOf(menu).nextStartedActivity.component!!.className)
        }
        // Logging out must open the PIN login, finish this screen, remove the stored token and
        // leave HCparams.instance null, the same state that the no-login test below sets by hand.
        click(menu, R.id.btn_logout)
        next(menu, PinLoginScreen::class.java)
        assertTrue(menu.isFinishing)
        assertNull(prefs.getString("token", null))
        assertNull(HCparams.instance)
    }

    @Test
    fun menuHidesDeliverAndTrackFromAnOfficeUser() {
        // Logs in by user name and password rather than by PIN. The menu for "ana"/"office" must
        // hide delivering and tracking but keep scanning.
        val login = start(LoginScreen::class.java)
        type(login, R.id.username, "ana")
        type(login, R.id.password, "office")
        click(login, R.id.loginButton)
        val menu = next(login, MenuActivity::class.java)
        assertEquals(View.GONE, menu.findViewById<View>(R.id.btn_deliver).visibility)
        assertEquals(View.GONE, menu.findViewById<View>(R.id.btn_track).visibility)
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.btn_scan).visibility)
    }

    @Test
    fun croatianLabelsTheEvents() {
        // The default locale is reset in finally, even when an assertion fails, so no locale set
        // while choosing Croatian carries into other tests in the same JVM.
        try {
            val screen = start(PinLoginScreen::class.java)
            click(screen, R.id.imgLanguage)
            (dialog() as AlertDialog).listView.performItemClick(null, 1, 1)
            assertEquals("hr", prefs.getString("My_Lang", null))
        } finally {
            Locale.setDefault(Locale.US)
        }
        // The labels are read after the reset to Locale.US, so the Croatian text must come from
        // the stored My_Lang value and not from the default locale.
        val events = chooseScan()
        assertEquals(listOf("Stiglo u centar", "Oštećen paket", "Nije dostavljeno"), labels(events))
    }

    @Test
    fun eventSelectorWithNobodyLoggedInOpensTheLoginOnce() {
        // With nobody logged in, the selector must start the PIN login exactly once: a second
        // nextStartedActivity is null, so no further start was queued.
        HCparams.instance = null
        val events = start(EventSelector::class.java)
        assertEquals(PinLoginScreen::class.java.name, shadowOf(events).nextStartedActivity.component!!.className)
        assertNull(shadowOf(events).nextStartedActivity)
    }

    @Test
    fun eventSelectorShowsTheUsersEventsAndOpensScanning() {
        // commit() writes synchronously, so "en" is stored before the login and the selector read
        // it.
        prefs.edit().putString("My_Lang", "en").commit()
        val events = chooseScan()
        val grid = events.findViewById<GridView>(R.id.gr_scanparcel)
        assertEquals(listOf("Arrived at the hub", "Damaged parcel", "Not delivered"), labels(events))

        // Position 0 starts scanning at once with the extras HUBIN, type 10 and scenario 0.
        grid.performItemClick(null, 0, 0)
        val scan = shadowOf(events).nextStartedActivity
        assertEquals(MainActivity::class.java.name, scan.component!!.className)
        assertEquals("HUBIN", scan.getStringExtra("event_id"))
        assertEquals(10, scan.getIntExtra("event_type", -1))
        assertEquals(0, scan.getIntExtra("event_scenario", -1))

        // Position 2 opens a choice of two reasons instead of scanning. The second reason starts
        // MainActivity with ADDRESS, type 30 and the reason's name "Wrong address".
        grid.performItemClick(null, 2, 0)
        val reasons = next(events, ReasonSelector::class.java)
        val reasonGrid = reasons.findViewById<GridView>(R.id.GrdReasons)
        assertEquals(2, reasonGrid.adapter.count)
        reasonGrid.performItemClick(null, 1, 0)
        val reasonScan = shadowOf(reasons).nextStartedActivity
        assertEquals(MainActivity::class.java.name, reasonScan.component!!.className)
        assertEquals("ADDRESS", reasonScan.getStringExtra("event_id"))
        assertEquals(30, reasonScan.getIntExtra("event_type", -1))
        assertEquals("Wrong address", reasonScan.getStringExtra("reason_name"))
    }

    /**
     * Logs in and opens the event selector from the scan button. Both label tests start here.
     */
    private fun chooseScan(): EventSelector {
        val menu = login()
        click(menu, R.id.btn_scan)
        return next(menu, EventSelector::class.java)
    }

    /**
     * Each cell is built through the adapter's getView, so the description texts are read in
     * position order without laying the grid out.
     */
    private fun labels(events: EventSelector): List<String> {
        val grid = events.findViewById<GridView>(R.id.gr_scanparcel)
        return (0 until grid.adapter.count).map {
            grid.adapter.getView(it, null, grid).findViewById<TextView>(R.id.txt_description).text.toString()
        }
    }
}
