/*
 * Drives the delivery screens end to end against the test API server and checks what reaches the
 * server and the local log. Each test logs in, opens DeliveryParcelActivity from the menu, picks
 * delivery or refusal, and types barcodes into the MainActivity that opens. Results are read from
 * the server's per-parcel events and photo folder, and from toasts and dialogs. The tests cover
 * the signature screen's amounts and name check, a two-parcel shipment, a failed signature upload,
 * and refusals of a single parcel and of a shipment.
 */
package com.garvinix.hubcompanion

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import com.garvinix.hubcompanion.Views.DeliveryParcelActivity
import com.garvinix.hubcompanion.Views.MainActivity
import com.garvinix.hubcompanion.Views.MenuActivity
import com.garvinix.hubcompanion.Views.SignatureActivity
import com.github.gcacace.signaturepad.views.SignaturePad
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Delivery (DELY) with the consignee's signature, and refusal (REFU). */
class DeliverTest : AppTest() {
    /**
     * Shared route to the scan screen: login, Deliver, then the given button; it returns the
     * MainActivity that button started and fails if another class opened.
     */
    private fun deliveryScan(button: Int): MainActivity {
        val menu = login()
        click(menu, R.id.btn_deliver)
        val deliver = next(menu, DeliveryParcelActivity::class.java)
        click(deliver, button)
        return next(deliver, MainActivity::class.java)
    }

    @Test
    fun singleParcelIsDeliveredWithNameAndSignature() {
        val main = deliveryScan(R.id.btnDelyPackage)
        // The heading shows the scan screen opened in delivery mode.
        assertEquals(main.getString(R.string.deliverParcel), text(main, R.id.textHead))
        typed(main, "10000000000001")
        val signature = next(main, SignatureActivity::class.java)
        assertEquals("Cod: 12.5\u20AC", text(signature, R.id.txtSignatureCod))
        assertEquals("ExWorks : 10\u20AC", text(signature, R.id.txtSignatureExWorks))
        // The total is the sum of the two amounts from the server's data: 12.5 + 10 = 22.5.
        assertEquals("Total : 22.5\u20AC", text(signature, R.id.txtSignatureTotal))

        // A signature is set first, so only the missing name can block the confirm.
        signature.findViewById<SignaturePad>(R.id.signaturePad).signatureBitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888)
        click(signature, R.id.btnSignatureConfirm)
        assertEquals(signature.getString(R.string.pleaseEnterConsigneeNameAndSurname), toast())
        // Without a name the confirm only toasts, and the server gets no event.
        assertTrue(events("10000000000001").isEmpty())

        type(signature, R.id.edtFirstnameLastname, "Ivana Kovac")
        click(signature, R.id.btnSignatureConfirm)
        // The server stores the signature image as the cargo id followed by _signature.jpg.
        assertTrue(server.photoDir.resolve("10000000000001_signature.jpg").toFile().exists())
        val delivered = events("10000000000001").last()
        assertEquals("40", delivered["type"].asString)
        assertEquals("Ivana Kovac", delivered["eventText"].asString)
        // Exactly one local log row, with the text Pending.
        assertEquals(listOf("Pending"), db().getErrror().map { it.errorText })
        press(DialogInterface.BUTTON_POSITIVE)
        // OK on the result dialog has to open MenuActivity.
        next(signature, MenuActivity::class.java)
    }

    @Test
    fun missingAmountsShowDashesAndARefusedAskStillEndsTheLoading() {
        // Logs in only to store a token; the signature screen is then started directly with its
        // extras.
        login()
        val intent = Intent(RuntimeEnvironment.getApplication(), SignatureActivity::class.java)
            .putExtra("event_id", "DELY").putExtra("event_type", 40).putExtra("cargoId", "10000000000002")
        val signature = start(SignatureActivity::class.java, intent)
        // This parcel has no amounts, so each field shows a dash.
        assertEquals("Cod: - \u20AC", text(signature, R.id.txtSignatureCod))
        assertEquals("ExWorks : - \u20AC", text(signature, R.id.txtSignatureExWorks))
        assertEquals("Total : - \u20AC", text(signature, R.id.txtSignatureTotal))

        // A session that the server no longer knows is answered 401, with no body.
        RuntimeEnvironment.getApplication().getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE)
            .edit().putString("token", "expired").commit()
        // Started again with the expired token; after the 401 answer, the last dialog this screen
        // showed must no longer be showing.
        start(SignatureActivity::class.java, intent)
        assertFalse(dialog().isShowing)
    }

    @Test
    fun wholeShipmentIsTickedOffBeforeTheSignature() {
        val main = deliveryScan(R.id.btnDelyPackage)
        typed(main, "10000000000003")
        // The first parcel of a two-parcel shipment announces the count, and after OK the
        // multi-delivery info becomes visible.
        assertEquals("This shipment has 2 parcels.", message(dialog()))
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.multidelyinfo).visibility)
        typed(main, "20000000000001")
        // A parcel of another shipment is rejected with its own message and is not counted.
        assertEquals("This parcel does not belong to this shipment.", message(dialog()))
        typed(main, "10000000000004")
        // The second parcel completes the count, shown as (2/2), and OK then opens the signature
        // screen with both ids in delyList.
        assertTrue(message(dialog()).endsWith("(2/2)"))
        press(DialogInterface.BUTTON_POSITIVE)
        val signature = next(main, SignatureActivity::class.java)
        val list = signature.intent.getStringExtra("delyList")!!
        assertTrue(list.contains("10000000000003") && list.contains("10000000000004"))

        // The signature upload fails on the network: the driver is told, and nothing is recorded.
        signature.findViewById<SignaturePad>(R.id.signaturePad).signatureBitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888)
        type(signature, R.id.edtFirstnameLastname, "Luka Maric")
        // Deleting the server's photo folder makes the upload fail; finally recreates it so later
        // tests can store photos again.
        server.photoDir.toFile().deleteRecursively()
        try {
            click(signature, R.id.btnSignatureConfirm)
        } finally {
            server.photoDir.toFile().mkdirs()
        }
        assertFalse(dialog().isShowing)
        assertNotNull(toast())
        // No dialog is left showing, a toast is shown, and neither parcel has an event on the
        // server.
        assertTrue(events("10000000000003").isEmpty() && events("10000000000004").isEmpty())
    }

    @Test
    fun refusedParcelAndShipmentAreRecorded() {
        val main = deliveryScan(R.id.btnRefuPackage)
        typed(main, "20000000000003")
        // A single refused parcel is recorded at once as type 100, with no signature step.
        assertEquals(main.getString(R.string.eventAssigmentDone), message(dialog()))
        assertEquals("100", events("20000000000003").last()["type"].asString)

        typed(main, "20000000000004")
        // Each parcel of the refused shipment is followed by an OK press; the done message shows
        // only after the last one.
        press(DialogInterface.BUTTON_POSITIVE)
        typed(main, "20000000000005")
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(main.getString(R.string.eventAssigmentDone), message(dialog()))
        assertEquals("100", events("20000000000004").last()["type"].asString)
        assertEquals("100", events("20000000000005").last()["type"].asString)
        // The log rows of the shipment's parcels, excluding the single refusal, must all share one
        // errorId.
        val logged = db().getErrror().filter { it.barcodeName.startsWith("2000000000000") && it.barcodeName != "20000000000003" }
        assertEquals(1, logged.map { it.errorId }.distinct().size)
    }
}
