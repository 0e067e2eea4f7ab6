package com.garvinix.hubcompanion

import android.content.Context
import com.garvinix.hubcompanion.Models.HCparams
import com.garvinix.hubcompanion.Views.PinLoginScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class LoginTest : AppTest() {
    @Test
    fun pinLoginStoresTokenAndOpensMenu() {
        login("1234")
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE)
        assertNotNull(prefs.getString("token", null))
        assertEquals("MHORVAT", HCparams.entryUser)
        assertTrue(HCparams.isDriver)
    }

    @Test
    fun wrongPinToastsLoginFailed() {
        val screen = start(PinLoginScreen::class.java)
        type(screen, R.id.pinview, "9999")
        click(screen, R.id.btnPinLogin)
        assertEquals(screen.getString(R.string.loginFailed), toast())
    }
}
