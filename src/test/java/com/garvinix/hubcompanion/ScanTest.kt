/*
 * Robolectric tests of MainActivity's barcode intake and of the two screens it leads to: the batch
 * confirmation list and the photo event. Codes come in through the urovo/decode helpers, through
 * the text field or through the capture flow. scanning() picks each flow by the event extras:
 * HUBIN/10/0 gathers a batch here, and DAMAGE/20/1 opens the photo screen after one code. Outcomes
 * are checked through db(), through the events the server records for a parcel, and through the
 * files that arrive in server.photoDir.
 */
package com.garvinix.hubcompanion

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.MediaStore
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.garvinix.hubcompanion.Adapter.ConfirmScanRecyclerViewAdapter
import com.garvinix.hubcompanion.Models.ScanParcel.StatusType
import com.garvinix.hubcompanion.Views.ConfirmScanScreen
import com.garvinix.hubcompanion.Views.MainActivity
import com.garvinix.hubcompanion.Views.MenuActivity
import com.garvinix.hubcompanion.Views.PhotoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** MainActivity's scanning, the end of a batch scan and the photo event. */
class ScanTest : AppTest() {
    /**
     * Logs in first, then starts MainActivity directly with the same three extras that MenuTest
     * sees the event selector pass, skipping the menu.
     */
    private fun scanning(event: String, type: Int, scenario: Int): MainActivity {
        login()
        return start(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("event_id", event).putExtra("event_type", type).putExtra("event_scenario", scenario))
    }

    @Test
    fun urovoScansStoreThe14Or38CharacterRule() = urovo {
        // A 16-character read "1000000000000199" keeps its first 14 characters. The 38-character
        // read (14 A's, 15 digits, 9 B's) keeps characters 15 to 29, "200000000000010". "12345" is
        // refused with wrongBarcode.
        val main = scanning("HUBIN", 10, 0)
        decode(main, "1000000000000199")
        decode(main, "A".repeat(14) + "200000000000010" + "B".repeat(9))
        decode(main, "12345")
        assertEquals(main.getString(R.string.wrongBarcode), toast())
        assertEquals(listOf("10000000000001", "200000000000010"), db().controlData())
        // A bare 14-character read, here equal to a code already stored, toasts readThisQrCode and
        // adds no row, so there are still two.
        decode(main, "10000000000001")
        assertEquals(main.getString(R.string.readThisQrCode), toast())
        assertEquals(2, db().controlData().size)
    }

    @Test
    fun secondScanBeforeTheAnswerLeavesNoLoadingDialog() {
        val main = scanning("DAMAGE", 20, 1)
        type(main, R.id.barcode_text, "20000000000001")
        // Two clicks go out before any answer comes back. After Host.settle() no dialog may still
        // be showing, whatever order the answers arrive in.
        repeat(2) { main.findViewById<android.view.View>(R.id.btnMainEditTextButton).performClick() }
        Host.settle()
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun cameraStartsOnceItsPermissionIsGranted() = assertTrue(cameraStartsOnGrant(scanning("HUBIN", 10, 0)))

    @Test
    fun batchScanIsListedAndConfirmedAsOneLot() {
        val main = scanning("HUBIN", 10, 0)
        typed(main, "10000000000001")
        typed(main, "99999999999999")
        // 99999999999999 is taken into the list although the server will refuse it, while "12345"
        // is dropped, so the list and the total both show two.
        typed(main, "12345")
        click(main, R.id.btnFinishScaning)
        val confirm = next(main, ConfirmScanScreen::class.java)
        val rows = confirm.findViewById<RecyclerView>(R.id.recyclerView).adapter as ConfirmScanRecyclerViewAdapter
        assertEquals(listOf("10000000000001", "99999999999999"), rows.List.map { it.barcodeName })
        assertEquals(confirm.getString(R.string.totalEntriesTitle) + " 2", text(confirm, R.id.txtTotal))

        // Confirming sends the lot. The known parcel turns Correct and the unknown one Failure,
        // and both results are logged under one shared errorId. The known parcel's last server
        // event has type 10, and controlData() is emptied.
        click(confirm, R.id.btnConfirm)
        assertEquals(listOf(StatusType.Correct, StatusType.Failure), rows.List.map { it.statusType })
        val logged = db().getErrror()
        assertEquals(setOf("None", "Parcel 99999999999999 is not in the system."), logged.map { it.errorText }.toSet())
        assertEquals(1, logged.map { it.errorId }.distinct().size)
        assertEquals("10", events("10000000000001").last()["type"].asString)
        assertTrue(db().controlData().isEmpty())
        assertEquals(confirm.getString(R.string.eventAssigmentDone), message(dialog()))
        press(DialogInterface.BUTTON_POSITIVE)
        next(confirm, MenuActivity::class.java)
    }

    @Test
    fun removedRowLeavesListAndCount() {
        val main = scanning("HUBIN", 10, 0)
        typed(main, "10000000000001")
        typed(main, "10000000000002")
        click(main, R.id.btnFinishScaning)
        val confirm = next(main, ConfirmScanScreen::class.java)
        val list = confirm.findViewById<RecyclerView>(R.id.recyclerView)
        // Removing the first row must update the total and leave only the second code in
        // controlData(). The continue button then finishes the confirmation screen.
        list.getChildAt(0).findViewById<android.view.View>(R.id.btnRmv).performClick()
        assertEquals(confirm.getString(R.string.totalEntriesTitle) + " 1", text(confirm, R.id.txtTotal))
        assertEquals(listOf("10000000000002"), db().controlData())
        click(confirm, R.id.btnCountinueScan)
        assertTrue(confirm.isFinishing)
    }

    @Test
    fun photoEventUploadsThePhotosAndRecordsTheScan() {
        val main = scanning("DAMAGE", 20, 1)
        typed(main, "20000000000001")
        val photo = next(main, PhotoActivity::class.java)
        assertEquals(photo.getString(R.string.barcodeTitle) + " 20000000000001", text(photo, R.id.txtPhotoCargoId))

        // Snapshot of the files already present, so the later checks see only what this flow
        // uploads.
        val uploaded = server.photoDir.toFile().listFiles()!!.toSet()
        // Confirming before any photo is taken must toast takePhoto and upload nothing.
        click(photo, R.id.btnPhotoConfirm)
        assertEquals(photo.getString(R.string.takePhoto), toast())
        assertEquals(uploaded, server.photoDir.toFile().listFiles()!!.toSet())

        click(photo, R.id.camera_capture_button)
        val asked = shadowOf(photo).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0])
        // The permission answer is delivered by hand. A denial must toast permissionsNotGranted.
        photo.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(photo.getString(R.string.permissionsNotGranted), toast())

        // Once the application holds CAMERA, each capture click starts the capture intent that
        // takePhoto answers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        repeat(4) { takePhoto(photo, "photo $it") }
        val photos = photo.findViewById<RecyclerView>(R.id.rcyPhoto)
        assertEquals(4, photos.adapter!!.itemCount)
        // Each pass removes the photo at position 0, so photos 0, 1 and 2 go in turn. The list is
        // measured and laid out each time because an unlaid RecyclerView has no view holder to
        // click.
        repeat(3) {
            photos.measure(0, 0); photos.layout(0, 0, 480, 800)
            photos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.imgRemovePhoto).performClick()
        }
        assertEquals(1, photos.adapter!!.itemCount)

        // Only "photo 3" reaches photoDir, the parcel's last server event has type 20, and the
        // single logged text is None.
        click(photo, R.id.btnPhotoConfirm)
        assertEquals(listOf("photo 3"), (server.photoDir.toFile().listFiles()!!.toSet() - uploaded).map { it.readText() })
        assertEquals("20", events("20000000000001").last()["type"].asString)
        assertEquals(listOf("None"), db().getErrror().map { it.errorText })
        press(DialogInterface.BUTTON_POSITIVE)
        next(photo, MenuActivity::class.java)
    }

    /** The device's camera app: writes the photo where it is asked to and answers RESULT_OK. */
    private fun takePhoto(photo: PhotoActivity, content: String) {
        click(photo, R.id.camera_capture_button)
        val capture = shadowOf(photo).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The photo is written under the app's external Pictures directory, with the last path
        // segment of the EXTRA_OUTPUT uri as its name, so it sits where the screen asked for it.
        val uri = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(photo.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!).writeText(content)
        // Hands RESULT_OK back for that same capture intent, as the camera app's return would.
        shadowOf(photo).receiveResult(capture.intent, Activity.RESULT_OK, null)
    }
}
