/*
 * Takes a parcel's cargo id from a typed entry, the device camera, or a Urovo hardware scanner,
 * and opens ConfirmTrackParcelScreen with it in the "cargoId" extra. Camera frames go through a
 * Mobile Vision BarcodeDetector, but a result is used only after the scan button has set isEnable,
 * and each press covers one processed frame. On devices whose manufacturer is "Urovo", onResume
 * sets up the ScanManager and registers a broadcast receiver for decoded data, and onPause
 * unregisters it. Both scan paths cut the id out of the raw barcode by its length. Camera and
 * detector are built in onCreate and released in onDestroy.
 */
package com.garvinix.hubcompanion.Views

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.SQLException
import android.device.ScanManager
import android.graphics.Color
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.garvinix.hubcompanion.R
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.io.IOException

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class TrackParcelScreen : AppCompatActivity() {
    private lateinit var cameraSource: CameraSource
    private lateinit var barcodeDetector: BarcodeDetector
    /**
     * Request code sent with the camera permission request and checked again in
     * onRequestPermissionsResult.
     */
    private val REQUEST_CAMERA_PERMISSION = 201
    private var barcodeData: String? = null
    private var toneGen1: ToneGenerator? = null
    private var surfaceView: SurfaceView? = null
    /**
     * Arms the camera path for the next processed frame; set by the scan button and cleared in
     * receiveDetections.
     */
    private var isEnable = false
    private var barcodeText: EditText? = null
    private var urovoReceiver: BroadcastReceiver? = null
    private lateinit var mScanManager: ScanManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toneGen1 = ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME)
        setContentView(R.layout.activity_track_parcel_screen)
        surfaceView = findViewById(R.id.surface_view)
        barcodeText = findViewById(R.id.track_barcode_text)
        // The surface view takes focus at startup instead of the text field.
        surfaceView?.requestFocus()
        surfaceView?.isFocusableInTouchMode = true
        surfaceView?.isFocusable = true
        // The scanner is also opened again in onResume, which runs right after onCreate.
        if (Build.MANUFACTURER == "Urovo") {
            mScanManager = ScanManager()
            mScanManager.switchOutputMode(0)
            mScanManager.openScanner()
        }
        val btnOpenClose = findViewById<ImageButton>(R.id.btnCameraOpenClose)
        // Hiding the SurfaceView destroys its surface, so surfaceDestroyed stops the camera, and
        // showing it again calls surfaceCreated, which restarts it. The button turns red on the
        // first tap and keeps that colour.
        btnOpenClose.setOnClickListener {
            if (surfaceView != null) {
                if (surfaceView!!.visibility == View.VISIBLE) {
                    surfaceView!!.visibility = View.GONE
                } else {
                    surfaceView!!.visibility = View.VISIBLE
                }
            }
            val button = findViewById<ImageButton>(R.id.btnCameraOpenClose)
            button.setBackgroundColor(
                ContextCompat.getColor(
                    this@TrackParcelScreen,
                    android.R.color.holo_red_dark
                )
            )
        }
        val btnBack = findViewById<Button>(R.id.btnBack)
        btnBack.setOnClickListener { onBackPressed() }
        // Must run before onDestroy, which releases both lateinit objects this call sets.
        initialiseDetectorsAndSources()
        val btnScan = findViewById<Button>(R.id.btnScan)
        btnScan.setOnClickListener { isEnable = true }
        val btnConfirm = findViewById<ImageButton>(R.id.btnEditTextConfirm)
        btnConfirm.setOnClickListener {
            // Whitespace-only input is ignored, like an empty field.
            if (!barcodeText?.text?.trim().isNullOrEmpty()) {
                val intent = Intent(this@TrackParcelScreen, ConfirmTrackParcelScreen::class.java)
                // The trimmed text is sent, so " 123 " goes out as "123", and the field is cleared
                // once the next screen is started.
                intent.putExtra("cargoId", barcodeText?.text?.trim().toString())
                startActivity(intent)
                barcodeText?.text?.clear()
            }
        }
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Activity.onTouchEvent only gets touches that no view consumed, so tapping empty space closes
     * the keyboard.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        hideKeyboard(this)
        return super.onTouchEvent(event)
    }

    override fun onPause() {
        super.onPause()
        if (Build.MANUFACTURER == "Urovo") {
            // Pairs with the registration in onResume; both are guarded by the same manufacturer
            // check.
            unregisterReceiver(urovoReceiver)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        toneGen1?.release()
        cameraSource.release()
        barcodeDetector.release()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onResume() {
        super.onResume()
        if (Build.MANUFACTURER == "Urovo") {
            // The scanner receives the strings in value under the ids in properties, and idbuf
            // holds the ids read back below.
            val properties = intArrayOf(70001)
            mScanManager = ScanManager()
            mScanManager.switchOutputMode(0)
            mScanManager.openScanner()
            val value = arrayOf(
                "android.intent.ACTION_DECODE_DATA",
                "barcode_string",
                "barcodeType"
            )
            mScanManager.setParameterString(properties, value)
            val filter = IntentFilter()
            val idbuf = intArrayOf(
                200000,
                200002
            )
            // Only the first returned value is used, as the action for the filter.
            val value_buf = mScanManager.getParameterString(idbuf)
            // The action comes from the scanner's settings, with ACTION_DECODE_DATA as the
            // fallback when blank, and onReceive acts on the one the filter holds.
            if (value_buf[0] != null && value_buf[0] != "") {
                filter.addAction(value_buf[0])
            } else {
                filter.addAction("android.intent.ACTION_DECODE_DATA")
            }
            urovoReceiver = object : BroadcastReceiver() {
                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun onReceive(context: Context, intent: Intent) {
                    // The filter holds exactly one action, so this accepts only broadcasts
                    // carrying it.
                    if (filter.hasAction(intent.action)) {
                        val barcode = intent.getByteArrayExtra("barcode")!!
                        val barcodeLen = intent.getIntExtra("length", 0)
                        // Only the first "length" bytes of the array are decoded, and a missing
                        // length gives an empty string that the next check skips.
                        val temp = String(barcode, 0, barcodeLen)
                        if (temp.isNotEmpty()) {
                            // A 16-character scan keeps its first 14 characters, so indexes 0 to
                            // 13 become the cargo id.
                            if (temp.length == 16) {
                                val cargoId = temp.substring(0, 14)
                                val intent1 = Intent(
                                    this@TrackParcelScreen,
                                    ConfirmTrackParcelScreen::class.java
                                )
                                intent1.putExtra("cargoId", cargoId)
                                startActivity(intent1)
                            } else if (temp.length > 16) {
                                // A 38-character scan keeps indexes 14 to 28, a 15-character cargo
                                // id, and also shows the validBarcode message. Other lengths above
                                // 16 only show the message, and lengths under 16 do nothing.
                                if (temp.length == 38) {
                                    val cargoId = temp.substring(14, 29)
                                    val intent1 = Intent(
                                        this@TrackParcelScreen,
                                        ConfirmTrackParcelScreen::class.java
                                    )
                                    intent1.putExtra("cargoId", cargoId)
                                    startActivity(intent1)
                                }
                                Toast.makeText(
                                    this@TrackParcelScreen,
                                    getString(R.string.validBarcode),
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                            }
                            val handler = Handler()
                            // Any non-empty scan clears the typed field half a second later; the
                            // handler uses the main thread's looper, where onReceive runs.
                            handler.postDelayed({ barcodeText!!.text.clear() }, 500)
                        }
                    }
                }
            }
            registerReceiver(urovoReceiver, filter)
        }
    }

    /**
     * Starts the preview that surfaceCreated could not start before the camera permission was
     * granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            try {
                cameraSource.start(surfaceView!!.holder)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds the detector and camera and ties the camera to the surface's lifecycle, since
     * CameraSource needs a live surface holder to start.
     */
    private fun initialiseDetectorsAndSources() {
        barcodeDetector = BarcodeDetector.Builder(this@TrackParcelScreen)
            .setBarcodeFormats(Barcode.ALL_FORMATS)
            .build()
        // Disabling the view only affects its enabled state; the preview still runs.
        surfaceView?.isEnabled = false
        cameraSource = CameraSource.Builder(this@TrackParcelScreen, barcodeDetector)
            .setRequestedPreviewSize(400, 1024)
            .setAutoFocusEnabled(true)
            .build()
        surfaceView!!.holder.addCallback(object : SurfaceHolder.Callback {
            // Without permission, the request is made here and the preview is started in
            // onRequestPermissionsResult once it is granted.
            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    if (ActivityCompat.checkSelfPermission(
                            this@TrackParcelScreen,
                            Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        cameraSource.start(surfaceView!!.holder)
                    } else {
                        ActivityCompat.requestPermissions(
                            this@TrackParcelScreen,
                            arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION
                        )
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                cameraSource.stop()
            }
        })
        barcodeDetector.setProcessor(object : Detector.Processor<Barcode?> {
            override fun release() {}
            override fun receiveDetections(detections: Detector.Detections<Barcode?>) {
                val barcodes = detections.detectedItems
                // Frames that arrive while isEnable is false are dropped without any UI work.
                if (isEnable) {
                    if (barcodes.size() != 0) {
                        // Detections arrive on the detector's worker thread, so all view changes
                        // and the screen launch are posted to the UI thread.
                        barcodeText!!.post {
                            try {
                                if (!barcodeText?.text.isNullOrEmpty()) {
                                    barcodeText?.text?.clear()
                                }
                                val trackParcelLayout =
                                    findViewById<ConstraintLayout>(R.id.trackParcel)
                                // The layout flashes light green for one second to confirm the
                                // read, then turns black.
                                trackParcelLayout.setBackgroundColor(Color.parseColor("#90EE90"))
                                Handler().postDelayed(
                                    {
                                        trackParcelLayout.setBackgroundColor(Color.BLACK)
                                    },
                                    1000
                                )
                                // Only the first detected barcode is used when a frame holds
                                // several.
                                barcodeData = barcodes.valueAt(0)!!.displayValue
                                // A 38-character code keeps indexes 14 to 28, and anything of 14
                                // or more other characters keeps its first 14. For example, a
                                // 20-character code gives characters 0 to 13, and a 10-character
                                // code only shows the cannot14digits message.
                                if (barcodeData!!.length == 38) {
                                    val cargoId = barcodeData!!.substring(14, 29)
                                    val intent = Intent(
                                        this@TrackParcelScreen,
                                        ConfirmTrackParcelScreen::class.java
                                    )
                                    intent.putExtra("cargoId", cargoId)
                                    startActivity(intent)
                                } else if (barcodeData!!.length >= 14) {
                                    val cargoId = barcodeData!!.substring(0, 14)
                                    val intent = Intent(
                                        this@TrackParcelScreen,
                                        ConfirmTrackParcelScreen::class.java
                                    )
                                    intent.putExtra("cargoId", cargoId)
                                    startActivity(intent)
                                } else {
                                    Toast.makeText(
                                        this@TrackParcelScreen,
                                        getString(R.string.cannot14digits),
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }
                            } catch (e: SQLException) {
                                Toast.makeText(
                                    this@TrackParcelScreen, getString(R.string.error),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                    // Cleared for every processed frame while armed, including one with no
                    // barcode, so the next press is needed before another camera read.
                    isEnable = false
                }
            }
        })
    }
}
