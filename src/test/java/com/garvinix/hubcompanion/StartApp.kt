package com.garvinix.hubcompanion

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start, run by the README's start command and not by the test run: under Robolectric it
 * launches the activity that the manifest marks MAIN/LAUNCHER, as Android does, against the carrier
 * API stand-in, and prints the texts that its screen shows. With -Dpin=NNNN it then logs in by PIN
 * and prints the screen that the login opens.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val screen = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val pin = System.getProperty("pin") ?: return
        type(screen, R.id.pinview, pin)
        click(screen, R.id.btnPinLogin)
        val next = shadowOf(screen).nextStartedActivity
        if (next == null) println("Toast: " + toast()) else launch(next)
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity {
        val activity = start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        println("== " + activity.javaClass.simpleName + " (carrier API stand-in at " + server.url() + ")")
        show(activity.window.decorView)
        return activity
    }

    private fun show(view: View) {
        if (!view.isShown) return
        if (view is TextView && (view.text.isNotEmpty() || !view.hint.isNullOrEmpty())) {
            println("  " + view.text.ifEmpty { "[" + view.hint + "]" })
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
