/*
 * Runs a parcel scanning screen that takes barcodes from three sources: the camera through a
 * BarcodeDetector, a hardware scanner's broadcasts, or text typed into barcode_text. Each code is
 * routed by eventScenario. In MULTI mode codes are cut to 14 characters and stored in
 * HubCompanionBarcodeDB unless already there. PHOTO, DELIVER and REFU codes go to scanSpecial,
 * which checks them through ScanService and then opens the photo or signature screen or records
 * the scan with delyScanAdd. A server reply naming several parcels fills multiDelyList and sets
 * eventScenario to 4, which routes later scans to multiColliControl. The scan receiver is
 * registered in onResume and removed in onPause.
 */
package com.garvinix.hubcompanion.Views

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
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
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import com.garvinix.hubcompanion.Client.ApiClient
import com.garvinix.hubcompanion.Data.HubCompanionBarcodeDB
import com.garvinix.hubcompanion.Manager.LoadingScreen
import com.garvinix.hubcompanion.Models.Api.ApiModels.DelyControlRequest
import com.garvinix.hubcompanion.Models.Api.ApiModels.DelyControlResponse
import com.garvinix.hubcompanion.Models.Api.ApiModels.ScanAddRequest
import com.garvinix.hubcompanion.Models.Api.ApiModels.ScanSpecialRequest
import com.garvinix.hubcompanion.Models.Api.ApiModels.ScanSpecialResponse
import com.garvinix.hubcompanion.Models.Api.ApiModels.ScannAddResponse
import com.garvinix.hubcompanion.Models.Delivery.DeliveryItemEnum
import com.garvinix.hubcompanion.Models.Delivery.DeliveryList
import com.garvinix.hubcompanion.Models.Delivery.DeliveryListData
import com.garvinix.hubcompanion.Models.EventScenario
import com.garvinix.hubcompanion.R
import com.garvinix.hubcompanion.Service.ScanService
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.gson.Gson
import java.io.IOException
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {
    /**
     * Request code passed to requestPermissions in surfaceCreated and matched again in
     * onRequestPermissionsResult; both places must use the same value for the preview to start
     * after the user grants the camera.
     */
    private val REQUEST_CAMERA_PERMISSION = 201
    /**
     * Created in onCreate and released in onDestroy.
     */
    private var toneGen1: ToneGenerator? = null
    /**
     * Built in initialiseDetectorsAndSources, which onCreate calls, and released in onDestroy; as
     * a lateinit field it throws if read before that call.
     */
    private lateinit var barcodeDetector: BarcodeDetector
    /**
     * Feeds preview frames to barcodeDetector; it is started from surfaceCreated or
     * onRequestPermissionsResult and stopped when the surface is destroyed.
     */
    private lateinit var cameraSource: CameraSource
    /**
     * Camera preview. The hardware receiver ignores every scan while this view is VISIBLE, so
     * showing it through btnSetCamera or after PhotoActivity is opened moves input over to the
     * camera.
     */
    private var surfaceView: SurfaceView? = null
    /**
     * Flipped by btnScan and reset by the detector callback after one armed frame, so each press
     * arms the camera for a single result.
     */
    private var isEnable = false
    /**
     * Set only when Build.MANUFACTURER equals the checked string, and every use sits behind that
     * same check, because the lateinit field stays unset on other devices.
     */
    private lateinit var mScanManager: ScanManager
    /**
     * A new receiver is built and registered in each onResume and unregistered in onPause, under
     * the same manufacturer check.
     */
    private var urovoReceiver: BroadcastReceiver? = null
    /**
     * Shows the accepted code and is what the two buttons read from; the hardware path clears it
     * 500 ms after each handled scan.
     */
    private var barcodeText: EditText? = null
    /**
     * Event type from the launching Intent, defaulting to 0; it goes to the database as a string,
     * into ScanAddRequest as a Long, and onward to the next screens as an extra.
     */
    internal var eventType = 0
    internal var eventId: String? = null
    /**
     * Holds an EventScenario ordinal, or 4 while a multi-parcel shipment is being checked;
     * onCreate reads it from the Intent and btnMultiDelyCancel restores that value.
     */
    internal var eventScenario = EventScenario.MULTI.ordinal
    private var reason_name: String? = null
    /**
     * Last raw code from the camera or hardware path, kept before it is trimmed to 14 characters.
     */
    private var barcodeData: String? = null
    /**
     * Parcels of the shipment being checked, each marked WAITING, SUCCESSFUL or ERROR. scanSpecial
     * assigns it before setting eventScenario to 4 and before showing the info icon, and the
     * readers of this lateinit field rely on that order.
     */
    internal lateinit var multiDelyList: DeliveryList

    /**
     * Reads event_id, reason_name, event_scenario and event_type from the Intent, sets up the
     * hardware scanner when the manufacturer check passes, builds the camera pipeline and wires
     * every button. The click handlers test eventScenario when they are clicked, so the later
     * switch to 4 made by scanSpecial changes what they do.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        toneGen1 = ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        surfaceView = findViewById(R.id.surface_view)
        barcodeText = findViewById(R.id.barcode_text)
        eventId = intent.getStringExtra("event_id")
        reason_name = intent.getStringExtra("reason_name")
        eventScenario = intent.getIntExtra("event_scenario", EventScenario.MULTI.ordinal)
        findViewById<TextView>(R.id.txtEventId).text = eventId
        eventType = intent.getIntExtra("event_type", 0)
        surfaceView?.requestFocus()
        surfaceView?.isFocusableInTouchMode = true
        surfaceView?.isFocusable = true
        // Asks for the soft keyboard to show so barcode_text can be typed into; onTouchEvent hides
        // it again on touches the views leave unhandled.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        // On the matching manufacturer only, opens the scanner and writes the action name and
        // extra keys listed in value into its parameters, pairing ids and strings by index. The
        // default action written here is the same one onResume falls back to in its filter.
        if (Build.MANUFACTURER == "Urovo") {
            val properties = intArrayOf(70001)
            mScanManager = ScanManager()
            mScanManager.openScanner()
            mScanManager.switchOutputMode(0)
            val value = arrayOf(
                    "android.intent.ACTION_DECODE_DATA", "barcode_string", "barcodeType"
            )
            // Each id in properties pairs with the string at the same index.
            mScanManager.setParameterString(properties, value)
        }

        // Shows the camera preview and turns the button red; from then on the hardware receiver
        // skips scans because the preview is visible.
        findViewById<ImageButton>(R.id.btnSetCamera).setOnClickListener {
            surfaceView?.visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.btnSetCamera).setBackgroundColor(getColor(android.R.color.holo_red_dark))
        }
        // The heading follows the starting scenario; REFU and any other value keep the layout's
        // default text.
        if (eventScenario == EventScenario.MULTI.ordinal || eventScenario == EventScenario.PHOTO.ordinal){
            findViewById<TextView>(R.id.textHead).text = getString(R.string.scanParcel)
        }else if (eventScenario == EventScenario.DELIVER.ordinal){
            findViewById<TextView>(R.id.textHead).text = getString(R.string.deliverParcel)
        }
        findViewById<Button>(R.id.btnBack).setOnClickListener {
            onBackPressed()
        }
        // Must run in onCreate because onDestroy releases the lateinit camera objects it creates.
        initialiseDetectorsAndSources()

        // Each press flips isEnable. A second press before the detector's next frame disarms the
        // camera again.
        findViewById<Button>(R.id.btnScan).setOnClickListener {
            isEnable = !isEnable
        }
        // MULTI moves on to ConfirmScanScreen, carrying the event extras and reason_name. The
        // other scenarios submit the typed text: PHOTO, DELIVER and REFU through scanSpecial, and
        // 4 straight to multiColliControl.
        findViewById<Button>(R.id.btnFinishScaning).setOnClickListener {
            when(eventScenario){
                EventScenario.MULTI.ordinal -> {
                    val intent = Intent(this, ConfirmScanScreen::class.java)
                    intent.putExtra("event_type", eventType)
                    intent.putExtra("event_id", eventId)
                    intent.putExtra("reason_name", reason_name)
                    startActivity(intent)
                }
                EventScenario.PHOTO.ordinal -> scanSpecial(barcodeText?.text.toString())
                EventScenario.DELIVER.ordinal -> scanSpecial(barcodeText?.text.toString())
                EventScenario.REFU.ordinal -> scanSpecial(barcodeText?.text.toString())
                4 -> multiColliControl(barcodeText?.text.toString())
            }
        }
        findViewById<ImageView>(R.id.multidelyinfo).setOnClickListener {
            // Builds a progress note by counting the items that are not WAITING against the list
            // size. For example, 2 of 5 done gives "2/5" followed by the three waiting cargo ids,
            // one per line.
            val delyListWaiting = multiDelyList.list.filter { it.enum == DeliveryItemEnum.WAITING }
            val dialog = AlertDialog.Builder(this)
            var message = ""
            if(delyListWaiting.isNotEmpty()){
                message = "${multiDelyList.list.filter { it.enum != DeliveryItemEnum.WAITING }.size}/${multiDelyList.list.size} parcels of this shipment scanned. Please scan following parcels."
                delyListWaiting.forEach {
                    message += "\n${it.cargoId}"
                }
            }else {
                message = "${multiDelyList.list.size}/${multiDelyList.list.size} parcels of this shipment are scanned."
            }
            dialog.setMessage(message)
            dialog.setTitle(getString(R.string.warning))
            dialog.setPositiveButton("Ok"){dialog: DialogInterface, which: Int -> }
            dialog.show()
        }
        // Leaves multi-parcel mode by restoring the scenario from the launching Intent and hiding
        // the two controls; multiDelyList keeps its contents until the next ALL choice replaces
        // it.
        findViewById<Button>(R.id.btnMultiDelyCancel).setOnClickListener {
            eventScenario = intent.getIntExtra("event_scenario", EventScenario.MULTI.ordinal)
            findViewById<ImageView>(R.id.multidelyinfo).visibility = View.GONE
            findViewById<Button>(R.id.btnMultiDelyCancel).visibility = View.GONE
        }
        findViewById<ImageButton>(R.id.btnMainEditTextButton).setOnClickListener {
            // Acts only when the text has at least 14 characters; a shorter entry is ignored
            // without any message.
            if (!findViewById<EditText>(R.id.barcode_text).text.isNullOrEmpty() && barcodeText?.text?.length!! >= 14) {
                when(eventScenario){
                    EventScenario.MULTI.ordinal ->{
                        // The database is opened and closed within this click, and controlData
                        // supplies the stored codes that are checked for duplicates.
                        val db = HubCompanionBarcodeDB(this)
                        db.open()
                        val dbList = db.controlData()
                        // The check looks for the 14 characters that are stored.
                        if (!dbList.contains(barcodeText?.text.toString().substring(0,14))) {
                            // Stores only the first 14 characters, so a 16-character entry and its
                            // 14-character prefix count as the same parcel.
                            db.add(barcodeText?.text.toString().substring(0,14), eventType.toString(), false)
                            // The Handler is tied to the looper of the click thread, the UI
                            // thread, so the background reset runs there after 1000 ms.
                            val handler = Handler()
                            findViewById<ConstraintLayout>(R.id.mainActivity).setBackgroundColor(Color.parseColor("#90EE90"))
                            handler.postDelayed(
                                {
                                    findViewById<ConstraintLayout>(R.id.mainActivity).setBackgroundColor(getColor(R.color.BlackBg))
                                }, 1000)
                        } else {
                            Toast.makeText(this, getString(R.string.readThisQrCode), Toast.LENGTH_LONG).show()
                        }
                        db.close()
                    }
                    EventScenario.PHOTO.ordinal -> scanSpecial(barcodeText?.text.toString())
                    EventScenario.DELIVER.ordinal -> scanSpecial(barcodeText?.text.toString())
                    EventScenario.REFU.ordinal -> scanSpecial(barcodeText?.text.toString())
                    4 -> multiColliControl(barcodeText?.text.toString())
                }
            }
        }
    }

    /**
     * Starts the preview that surfaceCreated could not start before the camera permission was
     * granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is read because surfaceCreated asks for a single permission; an
        // empty array, as when the request is interrupted, leaves the preview off.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            try {
                cameraSource.start(surfaceView!!.holder)
            } catch (e: IOException) {
                // A start failure is only printed, and the preview stays blank.
                e.printStackTrace()
            }
        }
    }

    /**
     * Any touch the activity's views do not consume closes the soft keyboard before the default
     * handling runs.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        hideKeyboard(this)
        return super.onTouchEvent(event)
    }

    /**
     * Hides the keyboard using the window token of the focused view, falling back to a new View
     * when nothing has focus.
     */
    fun hideKeyboard(activity: Activity) {
        val inputMethodManager = activity.getSystemService(
                INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
                (activity.currentFocus ?: View(activity)).windowToken, 0
        )
    }

    /**
     * Releases the tone generator, the camera source and the detector; the last two are lateinit
     * and were set during onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        toneGen1?.release()
        cameraSource.release()
        barcodeDetector.release()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with registerReceiver in onResume under the same manufacturer check, so the
        // receiver is registered only while the activity is resumed.
        if (Build.MANUFACTURER == "Urovo") unregisterReceiver(urovoReceiver)
    }


    /**
     * On the matching manufacturer, reapplies the scanner parameters, reads the configured action
     * back and registers a new receiver that routes each decoded scan by eventScenario.
     */
    override fun onResume() {
        super.onResume()

        if (Build.MANUFACTURER == "Urovo") {
            val properties = intArrayOf(70001)
            // Each resume replaces the ScanManager built in onCreate with a new one before the
            // parameters are written again.
            mScanManager = ScanManager()
            mScanManager.switchOutputMode(0)
            val value = arrayOf("android.intent.ACTION_DECODE_DATA", "barcode_string", "barcodeType")
            mScanManager.setParameterString(properties, value)
        }
        if (Build.MANUFACTURER == "Urovo") {
            val filter = IntentFilter()
            // Reads two parameters back; only the first, used as the broadcast action name, goes
            // into the filter.
            val idbuf = intArrayOf(200000, 200002)
            val value_buf = mScanManager.getParameterString(idbuf)
            // A null or empty action falls back to the default action name written in onCreate.
            if (value_buf[0] != null && value_buf[0] != "") {
                filter.addAction(value_buf[0])
            } else {
                filter.addAction("android.intent.ACTION_DECODE_DATA")
            }

            urovoReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // onReceive acts on the action that the filter above was given, the scanner's
                    // own or the default.
                    if (filter.hasAction(intent.action)) {
                        // A broadcast without a barcode byte array is dropped. A missing length
                        // extra defaults to 0, which gives an empty string that the visibility
                        // check below then ignores.
                        val barcode = intent.getByteArrayExtra("barcode") ?: return
                        val barcodeLen = intent.getIntExtra("length", 0)
                        // Rejects a length outside 0..barcode.size so the String constructor
                        // cannot read past the array; for example, length 20 with 16 bytes returns
                        // early.
                        if (barcodeLen < 0 || barcodeLen > barcode.size) return
                        // Decodes the first barcodeLen bytes with the platform default charset.
                        val temp = String(barcode, 0, barcodeLen)
                        // Hardware scans are only handled while the camera preview is hidden
                        if (temp.isNotEmpty() && surfaceView != null && surfaceView!!.visibility != View.VISIBLE) {
                            // MULTI stores codes locally. A 38-character code keeps a slice from
                            // its middle, a code of 14 or more keeps its first 14, and a shorter
                            // one is rejected with a toast. A code already in controlData only
                            // raises a toast.
                            if (eventScenario == EventScenario.MULTI.ordinal) {
                                try {
                                    findViewById<ConstraintLayout>(R.id.mainActivity).setBackgroundColor(Color.parseColor("#90EE90"))
                                    val handler = Handler()
                                    handler.postDelayed(
                                            {
                                                findViewById<ConstraintLayout>(R.id.mainActivity).setBackgroundColor(Color.BLACK)
                                            }, 1000)

                                    val db = HubCompanionBarcodeDB(this@MainActivity)
                                    if(eventScenario == EventScenario.MULTI.ordinal){
                                        db.open()
                                        val dbList = db.controlData()
                                        barcodeData = temp
                                        // When controlData returns null, no duplicate check runs,
                                        // and any code of 14 or more characters is stored as its
                                        // first 14.
                                        if (dbList != null) {

                                            // substring(14, 29) leaves out index 29, so a
                                            // 38-character code gives 15 characters, indices 14
                                            // through 28, which are shown and stored without
                                            // trimming to 14.
                                            if (barcodeData?.length == 38) {
                                                // A 38-character code carries the parcel number at positions 14..29
                                                val delyno = temp.substring(14, 29)
                                                if (!dbList.contains(delyno)) {
                                                    db.add(delyno, eventType.toString(), false)
                                                    barcodeText!!.setText(delyno)
                                                } else {
                                                    Toast.makeText(this@MainActivity, getString(R.string.readThisQrCode), Toast.LENGTH_LONG).show()
                                                }
                                            } else if (barcodeData?.length!! >= 14) {
                                                if (!dbList.contains(barcodeData?.substring(0, 14))) {
                                                    db.add(barcodeData?.substring(0, 14), eventType.toString(), false)
                                                    barcodeText!!.setText(barcodeData?.substring(0, 14))
                                                } else {
                                                    Toast.makeText(this@MainActivity, getString(R.string.readThisQrCode), Toast.LENGTH_LONG).show()
                                                }
                                            } else {
                                                Toast.makeText(this@MainActivity, getString(R.string.wrongBarcode), Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                        else {
                                            if (barcodeData?.length!! >= 14) {
                                                barcodeText!!.setText(barcodeData?.substring(0, 14))
                                                db.add(barcodeData?.substring(0, 14), eventType.toString(), false)
                                            } else {
                                                Toast.makeText(this@MainActivity, getString(R.string.cannot14digits), Toast.LENGTH_SHORT).show()
                                            }

                                        }
                                        // Closed only on this path; an SQLException thrown earlier
                                        // skips this line and ends in the error toast below.
                                        db.close()
                                    }
                                    else{
                                        barcodeData = temp
                                        if (barcodeData?.length!! >= 14) {
                                            barcodeText!!.setText(barcodeData?.substring(0, 14))
                                        } else {
                                            Toast.makeText(this@MainActivity, getString(R.string.cannot14digits), Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                } catch (e: SQLException) {
                                    Toast.makeText(this@MainActivity, getString(R.string.error), Toast.LENGTH_LONG).show()
                                }
                            }
                            else if (eventScenario == EventScenario.DELIVER.ordinal || eventScenario == EventScenario.PHOTO.ordinal || eventScenario == EventScenario.REFU.ordinal || eventScenario == 4) {
                                // The server-checked scenarios accept only two lengths. A
                                // 16-character code sends its first 14, a 38-character code sends
                                // the 15 characters at indices 14..28, and any other length shows
                                // an error toast.
                                if (temp.length == 16){
                                    val barcode = temp.substring(0,14)
                                    scanSpecial(barcode)
                                }
                                else if (temp.length == 38){
                                    val barcode = temp.substring(14,29)
                                    scanSpecial(barcode)
                                }
                                else
                                    Toast.makeText(this@MainActivity, getString(R.string.error), Toast.LENGTH_LONG).show()
                            }
                            // Clears barcodeText half a second after any non-empty scan handled
                            // while the preview is hidden, whichever branch ran above.
                            val handler = Handler()
                            handler.postDelayed(
                                    {
                                        barcodeText!!.text.clear()
                                    }, 500)
                        }
                    }
                }
            }
            // Registered with the same filter that onReceive tests, so only the chosen action
            // reaches the handler.
            registerReceiver(urovoReceiver, filter)
        }
    }

    /**
     * Sends one ScanSpecialRequest for the code with the stored bearer token and shows a loading
     * screen until the reply arrives. On success the next step depends on eventScenario at reply
     * time: DELIVER and REFU call delyControl, PHOTO opens PhotoActivity, and 4 hands the code to
     * multiColliControl. A refused first item shows its errorText.
     */
    private fun scanSpecial(barcode:String){
        val shared = getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE)
        // The token is read from the hubcompanion_ad preferences; when the key is absent the
        // header is built from the default string "null".
        val token = "Bearer " + shared.getString("token", "null")
        val scanService = ApiClient.client.create(ScanService::class.java)
        val list = ArrayList<ScanSpecialRequest>()
        // The list holds a single request with id 0, so only data[0] of the reply is read.
        list.add(ScanSpecialRequest(0, barcode, eventType.toString()))
        val response = scanService.scanSpecial(list, token)
        // Hidden at the start of both callbacks. A reply with a null body or empty data does
        // nothing beyond hiding it.
        LoadingScreen.displayLoadingWithText(this, getString(R.string.loading), false)
        response.enqueue(object : Callback<ScanSpecialResponse> {
            override fun onResponse(call: Call<ScanSpecialResponse>, response: Response<ScanSpecialResponse>) {
                LoadingScreen.hideLoading()
                val body = response.body()
                if (body != null && body.data.isNotEmpty()){
                    if(body.data[0].isSuccess){
                        // DELIVER checks the parcel with delyControl passing true, while REFU
                        // passes false. Success goes straight to SignatureActivity with the first
                        // 14 characters as cargoId.
                        if(eventScenario == EventScenario.DELIVER.ordinal){
                            val delyControlRequest = DelyControlRequest(barcode, true)
                            val delyControlResponse = scanService.delyControl(delyControlRequest, token)
                            delyControlResponse.enqueue(object : Callback<DelyControlResponse>{
                                override fun onResponse(call: Call<DelyControlResponse>, response: Response<DelyControlResponse>) {
                                   if (response.body()?.isSuccess == true){
                                       val intent = Intent(this@MainActivity, SignatureActivity::class.java)
                                       intent.putExtra("event_type", eventType)
                                       intent.putExtra("event_id", eventId)
                                       intent.putExtra("cargoId", barcode.substring(0,14))
                                       startActivity(intent)
                                   }
                                    else{
                                        // A refused check shows the server message with three
                                        // choices: ALL, ONE, and cancel, which does nothing.
                                        val builder = AlertDialog.Builder(this@MainActivity)
                                        builder.setMessage(response.body()?.message)
                                        builder.setTitle(getString(R.string.warning))
                                        // ALL with a null or empty barcodeList signs for this one
                                        // parcel. Otherwise each listed id becomes a
                                        // DeliveryListData, SUCCESSFUL if it equals the scanned
                                        // code and WAITING if not, so [A, B, C] after scanning B
                                        // gives WAITING, SUCCESSFUL, WAITING. The list is stored
                                        // with isDely true, eventScenario becomes 4 and both
                                        // controls appear.
                                        builder.setPositiveButton("ALL") { dialog: DialogInterface, _: Int ->
                                            val barcodeList = response.body()?.barcodeList
                                            if (barcodeList != null){
                                                if (barcodeList.isNullOrEmpty()){
                                                    val intent = Intent(this@MainActivity, SignatureActivity::class.java)
                                                    intent.putExtra("event_type", eventType)
                                                    intent.putExtra("event_id", eventId)
                                                    intent.putExtra("cargoId", barcode.substring(0,14))
                                                    startActivity(intent)
                                                }
                                                else{
                                                    val list: ArrayList<DeliveryListData> = arrayListOf()
                                                    barcodeList.forEach {
                                                        if(barcode == it){
                                                            list.add(DeliveryListData(DeliveryItemEnum.SUCCESSFUL,it))
                                                        }
                                                        else
                                                            list.add(DeliveryListData(DeliveryItemEnum.WAITING,it))
                                                    }
                                                    multiDelyList = DeliveryList(true, list)
                                                    eventScenario = 4
                                                    findViewById<Button>(R.id.btnMultiDelyCancel).visibility = View.VISIBLE
                                                    findViewById<ImageView>(R.id.multidelyinfo).visibility = View.VISIBLE
                                                }
                                            }
                                            else{
                                                val intent = Intent(this@MainActivity, SignatureActivity::class.java)
                                                intent.putExtra("event_type", eventType)
                                                intent.putExtra("event_id", eventId)
                                                intent.putExtra("cargoId", barcode.substring(0,14))
                                                startActivity(intent)
                                            }
                                        }
                                        // ONE skips the shipment list and signs for this single
                                        // parcel.
                                        builder.setNegativeButton("ONE"){dialog: DialogInterface, which: Int ->
                                            val intent = Intent(this@MainActivity, SignatureActivity::class.java)
                                            intent.putExtra("event_type", eventType)
                                            intent.putExtra("event_id", eventId)
                                            intent.putExtra("cargoId", barcode.substring(0,14))
                                            startActivity(intent)
                                        }
                                        builder.setNeutralButton(getString(R.string.cancel)){dialog: DialogInterface, which: Int ->  }
                                        builder.show()
                                    }
                                }

                                // A network failure only raises a toast; the loading screen was
                                // already hidden by the outer reply.
                                override fun onFailure(call: Call<DelyControlResponse>, t: Throwable) {
                                    Toast.makeText(this@MainActivity, t.message, Toast.LENGTH_LONG).show()
                                }
                            })
                        }
                        else if(eventScenario == EventScenario.PHOTO.ordinal){
                            // Opens PhotoActivity for a non-empty code and then shows the camera
                            // preview, which also stops hardware scans from being handled when the
                            // user returns.
                            if (barcode.isNotEmpty()){
                                val intent = Intent(this@MainActivity, PhotoActivity::class.java)
                                intent.putExtra("event_type", eventType)
                                intent.putExtra("event_id", eventId)
                                intent.putExtra("cargoId", barcode.substring(0,14))
                                startActivity(intent)
                                surfaceView?.visibility = View.VISIBLE
                            }
                        }
                        else if(eventScenario == EventScenario.REFU.ordinal){
                                // REFU runs the same check with false. Success records the scan
                                // through delyScanAdd, which ends in a result dialog that leads to
                                // MenuActivity.
                                val delyControlRequest = DelyControlRequest(barcode, false)
                                val delyControlResponse = scanService.delyControl(delyControlRequest, token)
                                delyControlResponse.enqueue(object : Callback<DelyControlResponse>{
                                    override fun onResponse(call: Call<DelyControlResponse>, response: Response<DelyControlResponse>) {
                                        if (response.body()?.isSuccess == true){
                                            delyScanAdd(barcode)
                                        }
                                        else{
                                            val builder = AlertDialog.Builder(this@MainActivity)
                                            builder.setMessage(response.body()?.message)
                                            builder.setTitle(getString(R.string.warning))
                                            // ALL works as in DELIVER but stores the list with
                                            // isDely false, so once every parcel is scanned
                                            // multiColliControl posts each one instead of opening
                                            // the signature screen. With an empty list the scan is
                                            // recorded and this activity's own Intent is started
                                            // again.
                                            builder.setPositiveButton("ALL"){dialog: DialogInterface, which: Int ->
                                                val barcodeList = response.body()?.barcodeList
                                                if (barcodeList != null){
                                                    if (barcodeList.isNullOrEmpty()){
                                                        delyScanAdd(barcode)
                                                        startActivity(this@MainActivity.intent)
                                                    }
                                                    else{
                                                        val list: ArrayList<DeliveryListData> = arrayListOf()
                                                        barcodeList.forEach {
                                                            if(barcode == it){
                                                                list.add(DeliveryListData(DeliveryItemEnum.SUCCESSFUL,it))
                                                            }
                                                            else
                                                                list.add(DeliveryListData(DeliveryItemEnum.WAITING,it))
                                                        }
                                                        multiDelyList = DeliveryList(false, list)
                                                        eventScenario = 4
                                                        findViewById<Button>(R.id.btnMultiDelyCancel).visibility = View.VISIBLE
                                                        findViewById<ImageView>(R.id.multidelyinfo).visibility = View.VISIBLE
                                                    }
                                                }
                                                else{
                                                    delyScanAdd(barcode)
                                                }
                                            }
                                            builder.setNegativeButton(getString(R.string.cancel)){dialog: DialogInterface, which: Int ->
                                                delyScanAdd(barcode)
                                            }
                                            // ONE records only this parcel through delyScanAdd.
                                            builder.setNegativeButton("ONE"){dialog: DialogInterface, which: Int ->
                                                delyScanAdd(barcode)
                                            }
                                            builder.setNeutralButton(getString(R.string.cancel)){dialog: DialogInterface, which: Int ->  }
                                            builder.show()
                                        }
                                    }

                                    override fun onFailure(call: Call<DelyControlResponse>, t: Throwable) {
                                        Toast.makeText(this@MainActivity, t.message, Toast.LENGTH_LONG).show()
                                    }
                                })
                        }
                        else if(eventScenario == 4){
                            // Hardware scans in scenario 4 reach this point after the server
                            // check, while the two buttons call multiColliControl directly.
                            multiColliControl(barcode)
                        }
                    }
                    else{
                        // Shows the refusal text of the first item; nothing is recorded.
                        Toast.makeText(this@MainActivity, body.data[0].errorText, Toast.LENGTH_LONG).show()
                    }
                }
            }
            override fun onFailure(call: Call<ScanSpecialResponse>, t: Throwable) {
                LoadingScreen.hideLoading()
                Toast.makeText(this@MainActivity, t.message, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Marks the scanned code SUCCESSFUL in multiDelyList if it is listed and shows a progress
     * dialog. Once no item is WAITING, the dialog's OK either opens SignatureActivity with the
     * list as JSON (isDely true) or posts every item through scanAdd (isDely false). A code that
     * is not listed only shows a warning. multiDelyList must already be set, which scanSpecial
     * does before switching to 4.
     */
    fun multiColliControl(barcode:String){
        if (multiDelyList.list.filter { it.cargoId == barcode }.size > 0){
            // One random number in 1..10000 is drawn per call and shared by every addError row
            // written below, so all rows from one submission carry the same value.
            val rnd = (1..10000).random()
            // Compares codes exactly, so a code trimmed differently from the listed ids counts as
            // not belonging to the shipment.
            multiDelyList.list.forEachIndexed { position, item ->
                if (item.cargoId == barcode){
                    multiDelyList.list[position].enum = DeliveryItemEnum.SUCCESSFUL
                    findViewById<ConstraintLayout>(R.id.mainActivity).setBackgroundColor(Color.parseColor("#90EE90"))
                    val handler = Handler()
                    handler.postDelayed(
                            {
                                findViewById<ConstraintLayout>(R.id.mainActivity).setBackgroundColor(Color.BLACK)
                            }, 500)
                    val dialog = AlertDialog.Builder(this)
                    // The count covers every item that is not WAITING, ERROR included. For
                    // example, 3 of 4 done gives "(3/4)" with the one remaining id on the next
                    // line.
                    var message = "All parcels of this shipment were scanned. Click OK to continue. (${multiDelyList.list.filter { it.enum != DeliveryItemEnum.WAITING }.size}/${multiDelyList.list.size})"
                            multiDelyList.list.filter { it.enum == DeliveryItemEnum.WAITING }.forEach {
                                message = message + "\n" + it.cargoId
                            }
                    dialog.setMessage(message)
                    dialog.setTitle(getString(R.string.warning))
                    // OK moves on only when no item is WAITING; otherwise OK just closes the
                    // dialog and scanning goes on.
                    if (multiDelyList.list.filter { it.enum == DeliveryItemEnum.WAITING }.size == 0){
                        if(multiDelyList.isDely){
                            dialog.setPositiveButton("Ok"){dialog: DialogInterface, _: Int ->
                                val gson = Gson()
                                // The whole DeliveryList, flags and statuses included, is
                                // serialised with Gson and passed as delyList alongside this
                                // code's cargoId.
                                val delyListJson = gson.toJson(multiDelyList)
                                val intent = Intent(this, SignatureActivity::class.java)
                                intent.putExtra("event_type", eventType)
                                intent.putExtra("event_id", eventId)
                                intent.putExtra("cargoId", barcode)
                                intent.putExtra("delyList", delyListJson)
                                startActivity(intent)
                            }
                        }
                        else{
                            dialog.setPositiveButton("Ok"){dialog: DialogInterface, _: Int ->
                                multiDelyList.list.forEachIndexed { index, it ->
                                    val shared = getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE)
                                    val token = "Bearer " + shared.getString("token", "null")
                                    // Each request carries the device's current date as dd.MM.yyyy
                                    // and time as HH:mm:ss, taken when the OK is pressed.
                                    val localDateNow = LocalDateTime.now()
                                    val dtfDate: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
                                    val dtfTime: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")
                                    val date = localDateNow.format(dtfDate)
                                    val time = localDateNow.format(dtfTime)
                                    val scanAddRequest = ScanAddRequest(it.cargoId, date, time, eventType.toLong(), false, true, 191, 10)
                                    // One scanAdd call is made per listed parcel, all enqueued in
                                    // the same loop, and each reply updates only its own index.
                                    val scanAddResponse = ApiClient.client.create(ScanService::class.java).scanAdd(scanAddRequest, token)
                                    scanAddResponse.enqueue(object : Callback<ScannAddResponse>{
                                        override fun onResponse(call: Call<ScannAddResponse>, response: Response<ScannAddResponse>) {
                                            if (response.body()?.isSuccess == true){
                                                val db = HubCompanionBarcodeDB(this@MainActivity)
                                                db.open()
                                                // A successful post is also written locally through
                                                // addError with "None" and the shared rnd value.
                                                db.addError(it.cargoId, eventType.toString(), "None", 191, "10", rnd)
                                                db.close()


                                                multiDelyList.list[index].enum = DeliveryItemEnum.SUCCESSFUL

                                                // The closing dialog appears when the reply for the
                                                // last index arrives, which depends on index and not
                                                // on arrival order, so replies for earlier items may
                                                // still be pending.
                                                if (index+1 == multiDelyList.list.size){
                                                    val builder = AlertDialog.Builder(this@MainActivity)
                                                    builder.setMessage(getString(R.string.eventAssigmentDone))
                                                    builder.setTitle(getString(R.string.result))
                                                    builder.setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, _: Int ->
                                                        val intent = Intent(this@MainActivity, MenuActivity::class.java)
                                                        startActivity(intent)
                                                        finish()
                                                    }
                                                    builder.show()
                                                }
                                            }
                                            else{
                                                // A refused item is marked ERROR; if it is the last
                                                // index, its error text is shown and OK returns to
                                                // MenuActivity.
                                                multiDelyList.list[index].enum = DeliveryItemEnum.ERROR
                                                if (index+1 == multiDelyList.list.size){
                                                    val builder = AlertDialog.Builder(this@MainActivity)
                                                    builder.setMessage(response.body()?.error)
                                                    builder.setTitle(getString(R.string.result))
                                                    builder.setIcon(R.drawable.ic_baseline_not_interested_24)
                                                    builder.setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, _: Int ->
                                                        val intent = Intent(this@MainActivity, MenuActivity::class.java)
                                                        startActivity(intent)
                                                        finish()
                                                    }
                                                    builder.show()
                                                }
                                            }
                                        }
                                        // A failed call only raises a toast and leaves that item's
                                        // status unchanged; if it was the last index, no closing
                                        // dialog appears.
                                        override fun onFailure(call: Call<ScannAddResponse>, t: Throwable) {
                                            Toast.makeText(this@MainActivity, t.message, Toast.LENGTH_LONG).show()
                                        }
                                    })
                                }
                            }
                        }
                        dialog.show()
                    }
                    else{
                        dialog.setPositiveButton("Ok"){dialog: DialogInterface, _: Int ->

                        }
                        dialog.show()
                    }
                }
            }
        }
        else{
            // The code is not in multiDelyList, and the list is left unchanged.
            val dialog = AlertDialog.Builder(this)
            dialog.setMessage("This parcel does not belong to this shipment.")
            dialog.setTitle(getString(R.string.warning))
            dialog.setNeutralButton(getString(R.string.ok)){dialog: DialogInterface, _ ->

            }
            dialog.show()
        }
    }

    /**
     * Posts one ScanAddRequest stamped with the current date and time and the bearer token. On
     * success it also writes a local addError row. In multi mode it flashes the layout and marks
     * multiDelyList[index] SUCCESSFUL, or ERROR with a red flash and toast on refusal. Otherwise a
     * result dialog leads to MenuActivity. The callers shown pass only the barcode, so multi is
     * false there.
     */
    private fun delyScanAdd(barcode:String, multi:Boolean = false, index:Int = 0, last:Boolean = false, isDely: Boolean = false){
        val shared = getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE)
        val token = "Bearer " + shared.getString("token", "null")
        val localDateNow = LocalDateTime.now()
        val dtfDate: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
        val dtfTime: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")
        val date = localDateNow.format(dtfDate)
        val time = localDateNow.format(dtfTime)
        val scanAddRequest = ScanAddRequest(barcode, date, time, eventType.toLong(), false, true, 191, 10)
        val scanAddResponse = ApiClient.client.create(ScanService::class.java).scanAdd(scanAddRequest, token)
        scanAddResponse.enqueue(object : Callback<ScannAddResponse>{
            override fun onResponse(call: Call<ScannAddResponse>, response: Response<ScannAddResponse>) {
                if (response.body()?.isSuccess == true){
                    val db = HubCompanionBarcodeDB(this@MainActivity)
                    db.open()
                    // Draws a fresh random value in 1..10000 for each call, whereas
                    // multiColliControl shares one value across a whole submission.
                    db.addError(barcode, eventType.toString(), "None", 191, "10", (1..10000).random())
                    db.close()
                    if(multi){
                        findViewById<ConstraintLayout>(R.id.mainActivity).setBackgroundColor(Color.parseColor("#90EE90"))
                        val handler = Handler()
                        handler.postDelayed(
                                {
                                    findViewById<ConstraintLayout>(R.id.mainActivity).setBackgroundColor(Color.BLACK)
                                }, 500)
                        multiDelyList.list[index].enum = DeliveryItemEnum.SUCCESSFUL
                    }
                    else{
                        val builder = AlertDialog.Builder(this@MainActivity)
                        builder.setMessage(getString(R.string.eventAssigmentDone))
                        builder.setTitle(getString(R.string.result))
                        builder.setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, _: Int ->
                            val intent = Intent(this@MainActivity, MenuActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                        builder.show()
                    }
                }
                else if(multi){
                    findViewById<ConstraintLayout>(R.id.mainActivity).setBackgroundColor(Color.RED)
                    val handler = Handler()
                    handler.postDelayed(
                            {
                                findViewById<ConstraintLayout>(R.id.mainActivity).setBackgroundColor(Color.BLACK)
                            }, 500)
                    multiDelyList.list[index].enum = DeliveryItemEnum.ERROR
                    Toast.makeText(this@MainActivity, response.body()?.error, Toast.LENGTH_LONG).show()
                }
                else{
                    val builder = AlertDialog.Builder(this@MainActivity)
                    builder.setMessage(response.body()?.error)
                    builder.setTitle(getString(R.string.result))
                    builder.setIcon(R.drawable.ic_baseline_not_interested_24)
                    builder.setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, _: Int ->
                        val intent = Intent(this@MainActivity, MenuActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    builder.show()
                }
            }
            // A transport failure only raises a toast, with no dialog and no status change.
            override fun onFailure(call: Call<ScannAddResponse>, t: Throwable) {
                Toast.makeText(this@MainActivity, t.message, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Builds a detector for all barcode formats and a camera source that feeds it, ties starting
     * and stopping the preview to the SurfaceView's lifecycle, and installs the processor that
     * handles detections. onCreate calls it once.
     */
    private fun initialiseDetectorsAndSources() {
        barcodeDetector = BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build()
        surfaceView?.isEnabled = true
        // The preview size is a request; CameraSource picks the closest size the camera supports.
        cameraSource = CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(400, 1024)
                .setAutoFocusEnabled(true)
                .build()
        surfaceView!!.holder.addCallback(object : SurfaceHolder.Callback {
            // The start call below runs only on the granted branch, which is what this suppression
            // relies on.
            @SuppressLint("MissingPermission")
            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    // The camera starts only when the surface exists and the permission is already
                    // granted. Otherwise the permission is requested with
                    // REQUEST_CAMERA_PERMISSION and the preview starts once it is granted.
                    if (ActivityCompat.checkSelfPermission(this@MainActivity, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED
                    ) cameraSource.start(surfaceView!!.holder) else {
                        ActivityCompat.requestPermissions(this@MainActivity, arrayOf(Manifest.permission.CAMERA),
                                REQUEST_CAMERA_PERMISSION)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Stops the camera when the surface goes away; surfaceCreated starts it again when
                // the surface returns.
                cameraSource.stop()
            }
        })
        barcodeDetector.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {}

            // Runs off the main thread, so all view and database work is posted to barcodeText's
            // view.
            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                val barcodes = detections.detectedItems
                // Only one detection is taken per press of the scan button
                if (isEnable) {
                    if (barcodes.size() != 0) {
                        // Only the first detection, valueAt(0), is used; the posted block runs on
                        // the main thread.
                        barcodeText!!.post {
                            try {
                                // A 38-character value is rewritten in place to its 15 characters
                                // at indices 14..28, so the checks below see 15 characters.
                                if (barcodes.valueAt(0).displayValue.length == 38) {
                                    barcodes.valueAt(0).displayValue = barcodes.valueAt(0).displayValue.substring(14, 29)
                                }
                                findViewById<ConstraintLayout>(R.id.mainActivity).setBackgroundColor(Color.parseColor("#90EE90"))
                                val handler = Handler()
                                handler.postDelayed(
                                        {
                                            findViewById<ConstraintLayout>(R.id.mainActivity).setBackgroundColor(Color.BLACK)
                                        }, 1000)

                                val db = HubCompanionBarcodeDB(this@MainActivity)
                                if(eventScenario == EventScenario.MULTI.ordinal){
                                    db.open()
                                    val dbList = db.controlData()
                                    barcodeData = barcodes.valueAt(0).displayValue

                                    if (dbList != null) {
                                        // MULTI camera rules: under 14 characters is rejected,
                                        // exactly 14 starting with '~' is rejected, and anything
                                        // else stores its first 14 unless already in controlData.
                                        // For example, a 38-character code becomes 15 characters
                                        // and is stored as its first 14.
                                        if (barcodeData?.length!! < 14) {
                                            Toast.makeText(this@MainActivity, getString(R.string.wrongBarcode), Toast.LENGTH_SHORT).show()
                                        } else if (barcodeData?.length == 14 && barcodeData!![0] == '~') {
                                            Toast.makeText(this@MainActivity, getString(R.string.wrongBarcode), Toast.LENGTH_SHORT).show()
                                        } else {
                                            if (!dbList.contains(barcodeData?.substring(0, 14))) {
                                                db.add(barcodeData?.substring(0, 14), eventType.toString(), false)
                                                barcodeText!!.setText(barcodeData?.substring(0, 14))
                                            } else {
                                                Toast.makeText(this@MainActivity, getString(R.string.readThisQrCode), Toast.LENGTH_LONG).show()
                                            }
                                        }
                                    }
                                    else {
                                        // When controlData returns null, no duplicate check runs
                                        // and any code of 14 or more is stored as its first 14.
                                        if (barcodeData?.length!! >= 14) {
                                            barcodeText!!.setText(barcodeData?.substring(0, 14))
                                            db.add(barcodeData?.substring(0, 14), eventType.toString(), false)
                                        } else {
                                            Toast.makeText(this@MainActivity, getString(R.string.cannot14digits), Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                    db.close()
                                }
                                else{
                                    // Other scenarios only fill barcodeText with the first 14
                                    // characters; nothing is sent until one of the buttons is
                                    // pressed.
                                    barcodeData = barcodes.valueAt(0).displayValue
                                    if (barcodeData?.length!! >= 14) {
                                        barcodeText!!.setText(barcodeData?.substring(0, 14))
                                    } else {
                                        Toast.makeText(this@MainActivity, getString(R.string.cannot14digits), Toast.LENGTH_SHORT).show()
                                    }
                                }
                            } catch (e: SQLException) {
                                Toast.makeText(this@MainActivity, getString(R.string.error), Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                    // Cleared after every armed callback, even one whose frame held no barcode, so
                    // another press is needed for the next scan.
                    isEnable = false
                }
            }
        })
    }
}
