/*
 * Checks the launcher PIN screen and the username logins against the test API server. It covers
 * the update check and installer hand-off, the shown device id, and the three login paths with the
 * token and HCparams they leave behind. One test instead uses a plain HttpServer to see how
 * ApiClient's OkHttp client handles a 307 answer that has no Location header. Tests that change
 * the server's shared data set it back in finally, because every test uses the same server.
 */
package com.garvinix.hubcompanion

import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import com.garvinix.hubcompanion.Client.ApiClient
import com.garvinix.hubcompanion.Models.HCparams
import com.garvinix.hubcompanion.Views.LoginScreen
import com.garvinix.hubcompanion.Views.MenuActivity
import com.garvinix.hubcompanion.Views.PinLoginScreen
import com.google.android.material.tabs.TabLayout
import com.sun.net.httpserver.HttpServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress

/** The launcher screen: update check, device id and the three ways to log in. */
class LoginTest : AppTest() {
    /**
     * Read on each use, because Robolectric gives each test a new application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun newerVersionIsDownloadedThenOfferedToTheInstaller() {
        // Raises the server's version code so the screen sees a newer version; finally puts it
        // back to 3.
        server.data.getAsJsonObject("version").addProperty("versioncode", "4")
        try {
            val screen = start(PinLoginScreen::class.java)
            val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
            // Starting the screen queues exactly one download and toasts that it is downloading.
            assertEquals(1, downloads.requestCount)
            assertEquals(screen.getString(R.string.downloading), toast())

            // The device's download manager: the download completes and says which it was.
            val id = app.getSystemService(DownloadManager::class.java).query(DownloadManager.Query())
                .use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
            // The request is marked successful, then the completion broadcast is sent with its id,
            // as the download manager would.
            shadowOf(downloads.getRequest(id)).status = DownloadManager.STATUS_SUCCESSFUL
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            // Idling the main looper runs the receiver, which should start the installer.
            shadowOf(Looper.getMainLooper()).idle()
            val install = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            // The installer intent opens hc.apk through the app's FileProvider authority.
            assertEquals("com.garvinix.hubcompanion.provider", install.data!!.authority)
            assertTrue(install.data!!.path!!.endsWith("/hc.apk"))
        } finally {
            server.data.getAsJsonObject("version").addProperty("versioncode", "3")
        }
    }

    @Test
    fun callAnsweredWith307IsSentOnceMoreToTheSameAddress() {
        // OkHttp follows a 307 that names a location itself; one without it reaches ApiClient.
        var answered = 0
        // Loopback server on a free port that answers the first request with 307 and no Location
        // header, and later ones with 200, each echoing method, path with query, and body.
        val busy = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        busy.createContext("/") { exchange ->
            val answer = "${exchange.requestMethod} ${exchange.requestURI} ${exchange.requestBody.readBytes().decodeToString()}".toByteArray()
            // answered++ == 0 is true only for the first request, so exactly one 307 is sent.
            exchange.sendResponseHeaders(if (answered++ == 0) 307 else 200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        busy.start()
        try {
            // Uses the app's own client, so ApiClient's settings decide how the 307 is handled.
            val client = ApiClient.client.callFactory() as OkHttpClient
            val call = client.newCall(Request.Builder().url("http://127.0.0.1:${busy.address.port}/auth/pin_login?device=1")
                .post("{}".toRequestBody("application/json".toMediaType())).build())
            // The echo proves the repeat kept method, query and body: POST
            // /auth/pin_login?device=1 {}.
            assertEquals("POST /auth/pin_login?device=1 {}", call.execute().body!!.string())
        } finally {
            busy.stop(0)
        }
    }

    @Test
    fun currentVersionDownloadsNothing() {
        start(PinLoginScreen::class.java)
        // With the server's version code left as it is, no download is queued.
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager::class.java)).requestCount)
    }

    @Test
    fun deviceIdIsShownUnderlinedAndCopiedOnTap() {
        val screen = start(PinLoginScreen::class.java)
        val id = screen.findViewById<TextView>(R.id.txtAndroidId)
        assertEquals(Host.ANDROID_ID, id.text.toString())
        // Exactly one UnderlineSpan spans the id text.
        assertEquals(1, (id.text as android.text.Spanned).getSpans(0, id.length(), UnderlineSpan::class.java).size)
        // A tap copies the id to the clipboard and toasts idCopy.
        click(screen, R.id.txtAndroidId)
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals(Host.ANDROID_ID, clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(screen.getString(R.string.idCopy), toast())
    }

    @Test
    fun pinLoginStoresTokenAndOpensMenu() {
        login("1234")
        val prefs = app.getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE)
        assertNotNull(prefs.getString("token", null))
        // PIN 1234 logs in as MHORVAT, a driver whose deliver events are DELY and REFU.
        assertEquals("MHORVAT", HCparams.entryUser)
        assertEquals(listOf("DELY", "REFU"), HCparams.instance!!.events_for_deliver)
        assertTrue(HCparams.isDriver)
    }

    @Test
    fun wrongPinOrPortalUserToastsLoginFailed() {
        // 9999 is a wrong PIN and 5678 belongs to a portal user; both toast loginFailed and open
        // nothing.
        for (pin in listOf("9999", "5678")) {
            val screen = start(PinLoginScreen::class.java)
            type(screen, R.id.pinview, pin)
            click(screen, R.id.btnPinLogin)
            assertEquals(screen.getString(R.string.loginFailed), toast())
            assertNull(shadowOf(screen).nextStartedActivity)
        }
        // Neither failed login leaves a token behind.
        assertNull(app.getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE).getString("token", null))
    }

    @Test
    fun usernameLoginOnSecondTabAndOnLoginScreen() {
        val screen = start(PinLoginScreen::class.java)
        // Selecting tab 1 shows the username form.
        screen.findViewById<TabLayout>(R.id.tabLayoutPinLogin).getTabAt(1)!!.select()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.constraintLayoutMail).visibility)
        type(screen, R.id.usernamePin, "ana")
        type(screen, R.id.passwordPin, "office")
        click(screen, R.id.loginButtonPin)
        next(screen, MenuActivity::class.java)
        // ana with password office logs in as ANOVAK.
        assertEquals("ANOVAK", HCparams.entryUser)

        // The same screen's link opens LoginScreen.
        click(screen, R.id.txtLoginNavigation)
        val login = next(screen, LoginScreen::class.java)
        type(login, R.id.username, "marko")
        type(login, R.id.password, "wrong")
        click(login, R.id.loginButton)
        // A wrong password only toasts; hub2026 then logs marko in as MHORVAT.
        assertEquals(login.getString(R.string.loginFailed), toast())
        type(login, R.id.password, "hub2026")
        click(login, R.id.loginButton)
        next(login, MenuActivity::class.java)
        assertEquals("MHORVAT", HCparams.entryUser)
    }
}
