package com.garvinix.hubcompanion

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.device.ScanManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.core.content.FileProvider
import com.garvinix.hubcompanion.Client.ApiClient
import com.garvinix.hubcompanion.Client.Constant
import com.garvinix.hubcompanion.Data.HubCompanionBarcodeDB
import com.garvinix.hubcompanion.Views.MainActivity
import com.garvinix.hubcompanion.Views.MenuActivity
import com.garvinix.hubcompanion.Views.PinLoginScreen
import com.google.android.gms.vision.CameraSource
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubserver.ApiServer
import java.nio.file.Paths

/**
 * The host's part, as the start does it: the carrier API stand-in on 127.0.0.1, Constant.baseUrl
 * pointed at it before ApiClient first reads it, and the device's ANDROID_ID.
 */
object Host {
    val server: ApiServer by lazy {
        ApiServer(Paths.get("stubs/server/data.json"), 0).start().also { Constant.baseUrl = it.url() }
    }
    const val ANDROID_ID = "5f3a9c21e07b4d18"

    fun prepare() {
        server
        // Robolectric gives each test new app folders; FileProvider would keep the first test's.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver,
            Settings.Secure.ANDROID_ID, ANDROID_ID)
    }

    /** Waits until no API call is running and every callback has run on the main looper. */
    fun settle() {
        val dispatcher = (ApiClient.client.callFactory() as OkHttpClient).dispatcher
        do {
            while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0) Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        } while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0)
    }
}

const val SCAN_ACTION = "hub.scanner.DECODE"

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server get() = Host.server

    @Before
    fun host() = Host.prepare()

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { Host.settle() }

    /** Opens the activity that [from] started last, as Android would, after checking its class. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return start(cls, intent)
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        Host.settle()
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** Types a barcode into MainActivity's field and presses its enter button. */
    fun typed(main: MainActivity, barcode: String) {
        type(main, R.id.barcode_text, barcode)
        click(main, R.id.btnMainEditTextButton)
    }

    /** The events that the stand-in server holds for a parcel of its data. */
    fun events(cargoId: String) = server.data.getAsJsonArray("parcels").map { it.asJsonObject }
        .first { it["cargoId"].asString == cargoId }.getAsJsonArray("events")?.map { it as JsonObject } ?: listOf()

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun message(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    /** Presses a button of the latest AlertDialog, of either AlertDialog class. */
    fun press(which: Int) {
        when (val d = dialog()) {
            is androidx.appcompat.app.AlertDialog -> d.getButton(which).performClick()
            is android.app.AlertDialog -> d.getButton(which).performClick()
        }
        Host.settle()
    }

    /** On the Urovo device, its scanner set to broadcast its reads as [SCAN_ACTION]. */
    fun urovo(block: () -> Unit) {
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Urovo")
        ScanManager().setParameterString(intArrayOf(200000), arrayOf(SCAN_ACTION))
        try {
            block()
        } finally {
            ScanManager().setParameterString(intArrayOf(200000), arrayOf(""))
            ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "robolectric")
        }
    }

    /** The Urovo scanner's broadcast of one read. */
    fun decode(activity: Activity, label: String) {
        activity.sendBroadcast(Intent(SCAN_ACTION).putExtra("barcode", label.toByteArray()).putExtra("length", label.length))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The screen's preview surface is created before CAMERA is granted, then the user grants it:
     * whether the screen started its camera.
     */
    fun cameraStartsOnGrant(screen: Activity): Boolean {
        var started = false
        ReflectionHelpers.setField(screen, "cameraSource", object : CameraSource() {
            override fun start(holder: SurfaceHolder): CameraSource = also { started = true }
        })
        val surface = shadowOf(screen.findViewById<SurfaceView>(R.id.surface_view)).fakeSurfaceHolder
        surface.callbacks.forEach { it.surfaceCreated(surface) }
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0])
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        return started
    }

    fun db() = HubCompanionBarcodeDB(RuntimeEnvironment.getApplication()).open()

    /** Logs in by PIN on the launcher screen and returns the menu it opens. */
    fun login(pin: String = "1234"): MenuActivity {
        val screen = start(PinLoginScreen::class.java)
        type(screen, R.id.pinview, pin)
        click(screen, R.id.btnPinLogin)
        return next(screen, MenuActivity::class.java)
    }
}
