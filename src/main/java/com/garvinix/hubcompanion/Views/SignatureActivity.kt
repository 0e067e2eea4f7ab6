/*
 * Records a delivery for one barcode, or for every entry of a delivery list passed in as JSON,
 * using a consignee name and a drawn signature. On start it asks the scan service for the amounts
 * due on the first cargo id and shows each amount in red when nonzero and in green otherwise. On
 * confirm, each cargo id gets the signature written to a cache file and uploaded through the photo
 * service. A delivery scan carrying the typed name is added only after that upload succeeds. Scan
 * answers with a body are logged in the local barcode database, and the answer for the final entry
 * opens a dialog that leads back to the menu.
 */
package com.garvinix.hubcompanion.Views

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.garvinix.hubcompanion.Client.ApiClient
import com.garvinix.hubcompanion.Data.HubCompanionBarcodeDB
import com.garvinix.hubcompanion.Models.Api.ApiModels
import com.garvinix.hubcompanion.Models.Delivery.DeliveryList
import com.garvinix.hubcompanion.R
import com.garvinix.hubcompanion.Service.PhotoService
import com.garvinix.hubcompanion.Service.ScanService
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.gson.Gson

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Reads the extras "event_type", "cargoId" and the optional "delyList"; all network work is
 * started from onCreate or from the confirm button.
 */
class SignatureActivity : AppCompatActivity() {

    /**
     * Created again before each upload; being lateinit, reading it before confirm is pressed would
     * throw.
     */
    private lateinit var photoService : PhotoService

    /**
     * Set only when the "delyList" extra is present; when non-null, both the amount lookup and the
     * confirm path switch from the plain barcode to the entries of its list.
     */
    internal var multiDelyList: DeliveryList? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)

        // Defaults to 0 when absent; it is sent as the eventType of every scan and stored as text
        // in each database entry.
        val eventType = intent.getIntExtra("event_type", 0)
        // The !! makes a missing "cargoId" extra throw a NullPointerException before any request
        // is made, even in list mode where the value is only shown in the header.
        val barcodeId = intent.getStringExtra("cargoId")!!
        val delyList = intent.getStringExtra("delyList")


        if (delyList != null) {
            // Gson fills a DeliveryList from the JSON; an empty list would make list[0] below
            // throw IndexOutOfBoundsException.
            multiDelyList = Gson().fromJson<DeliveryList>(delyList, DeliveryList::class.java)
        }

        // Shows the extra's barcode even in list mode, where amounts come from the list's first
        // entry instead.
        findViewById<TextView>(R.id.txtEventText).text = "Barcode: $barcodeId"

        // Not cancelable, so the user waits for the amount lookup; both callbacks dismiss it,
        // including when the body is null.
        val loadingPrg = ProgressDialog(this)
        loadingPrg.setTitle(getString(R.string.loading))
        loadingPrg.setMessage(getString(R.string.waitWhileLoading))
        loadingPrg.setCancelable(false)

        val sharedPref = getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE)
        // With no stored token the default makes the header "Bearer null", which is sent as is.
        val token = "Bearer ${sharedPref.getString("token", "null")}"

        val scanService = ApiClient.client.create(ScanService::class.java)

        loadingPrg.show()

        // In list mode only the first entry's cargoId is asked for, so the amounts shown belong to
        // that entry alone.
        var delySignatureReq: ApiModels.DelySignatureRequest =
            if (multiDelyList == null)
                ApiModels.DelySignatureRequest(barcodeId)
            else
                ApiModels.DelySignatureRequest(multiDelyList!!.list[0].cargoId)

        // enqueue returns at once and Retrofit calls back on the main thread, so the button
        // listeners below are registered before the amounts arrive.
        scanService.delySignature(delySignatureReq, token).enqueue(object :
            Callback<ApiModels.DelySignatureResponse> {
            override fun onResponse(
                call: Call<ApiModels.DelySignatureResponse>,
                response: Response<ApiModels.DelySignatureResponse>
            ) {
                // A null body, as Retrofit gives for a non-2xx response, leaves the labels
                // untouched and only closes the dialog.
                val result = response.body()
                if (result != null) {
                    if (result.isSuccess) {
                        val df = DecimalFormat("#.##")

                        // Missing amounts count as zero so the colour checks and the sum below
                        // still work.
                        var codValue: Double = 0.0
                        var exWorksValue: Double = 0.0

                        if(result.Cod != null)
                        {
                            codValue = result.Cod!!
                        }

                        if(result.ExWorks != null)
                        {
                            // ExWorks is scaled by 1.25 before colouring and summing; for example
                            // an ExWorks of 8.0 becomes 10.0.
                            exWorksValue = result.ExWorks!! * 1.25
                        }

                        // Any nonzero value, negative included, turns the label red.
                        if (codValue != 0.0)
                            findViewById<TextView>(R.id.txtSignatureCod).setTextColor(Color.RED)
                        else
                            findViewById<TextView>(R.id.txtSignatureCod).setTextColor(Color.GREEN)

                        if (exWorksValue != 0.0)
                            findViewById<TextView>(R.id.txtSignatureExWorks).setTextColor(Color.RED)
                        else
                            findViewById<TextView>(R.id.txtSignatureExWorks).setTextColor(Color.GREEN)

                        // Example: Cod 20.0 and ExWorks 8.0 give 20.0 + 10.0 = 30.0; unlike the
                        // checks above, only a positive total is red, so a negative total shows
                        // green.
                        var total: Double = codValue + exWorksValue
                        if (total > 0.0)
                            findViewById<TextView>(R.id.txtSignatureTotal).setTextColor(Color.RED)
                        else
                            findViewById<TextView>(R.id.txtSignatureTotal).setTextColor(Color.GREEN)

                        // The label uses the raw Cod and prints "- €" only when it is null, so a
                        // zero Cod prints "0€"; "#.##" keeps at most two decimals and drops
                        // trailing zeros, so 12.5 gives "12.5" and 3.456 gives "3.46", using the
                        // default locale's separator.
                        findViewById<TextView>(R.id.txtSignatureCod).text =
                            "Cod: ${if (result.Cod == null) "- " + "\u20AC" else "${df.format(result.Cod)}" + "\u20AC"}"
                        // The 1.25 scale is applied again to the raw value rather than reusing
                        // exWorksValue; an ExWorks of 8.0 prints "10€".
                        findViewById<TextView>(R.id.txtSignatureExWorks).text =
                            "ExWorks : ${if (result.ExWorks == null) "- " + "\u20AC" else "${df.format(result.ExWorks!! * 1.25)}" + "\u20AC"}"
                        // "- €" appears whenever the total is exactly zero, which includes both
                        // amounts missing; a negative total is printed as a number.
                        findViewById<TextView>(R.id.txtSignatureTotal).text =
                            "Total : ${if (total == 0.0) "- " + "\u20AC" else "${df.format(total)}" + "\u20AC"}"
                    } else {
                        // Shown when the server answers with isSuccess false; the labels keep
                        // their layout defaults.
                        Toast.makeText(this@SignatureActivity, "Data couldn't be uploaded", Toast.LENGTH_LONG).show()
                    }
                }
                loadingPrg.dismiss()
            }

            override fun onFailure(call: Call<ApiModels.DelySignatureResponse>, t: Throwable) {
                Toast.makeText(this@SignatureActivity, "Failed", Toast.LENGTH_LONG).show()
                loadingPrg.dismiss()
            }

        })

        // Delegates to back handling; the amount request started above keeps running.
        findViewById<Button>(R.id.btnSignatureCancel).setOnClickListener(View.OnClickListener { v ->
            this@SignatureActivity.onBackPressed();
        })

        // A name of any length above zero passes, including whitespace only; the pad must hold at
        // least one stroke.
        findViewById<Button>(R.id.btnSignatureConfirm).setOnClickListener(View.OnClickListener { v ->

            if(findViewById<EditText>(R.id.edtFirstnameLastname).text == null ||
                    findViewById<EditText>(R.id.edtFirstnameLastname).text.length == 0 ||
                    findViewById<SignaturePad>(R.id.signaturePad).isEmpty)
            {
                // The same message covers a missing name and a missing signature.
                Toast.makeText(this@SignatureActivity, getString(R.string.pleaseEnterConsigneeNameAndSurname), Toast.LENGTH_LONG).show()
            }
            else
            {
                // This dialog is created per click and shadows the one from onCreate; every upload
                // and scan callback of this click shares it, so the first failure closes it while
                // other entries may still be running.
                val loadingPrg = ProgressDialog(this@SignatureActivity)
                loadingPrg.setTitle(getString(R.string.loading))
                loadingPrg.setMessage(getString(R.string.waitWhileLoading))
                loadingPrg.setCancelable(false)
                loadingPrg.show()

                // Drawn once per click from 1 to 100000 inclusive, so every entry this click logs
                // in the database carries the same number.
                val errLotNo = (1..100000).random()

                if(multiDelyList != null) {

                    // Each entry starts its own upload-then-scan chain at once; the chains run
                    // concurrently and their answers can arrive in any order.
                    multiDelyList!!.list.forEachIndexed { index, delyListData ->

                        val file = File(cacheDir, delyListData.cargoId + "_signature.jpg")

                        // The file is named after the entry's cargoId; createNewFile just returns
                        // false when it already exists, and the stream below overwrites it anyway.
                        file.createNewFile()

                        val signaturePad = findViewById<SignaturePad>(R.id.signaturePad)

                        // Every entry gets the same bitmap, since there is one signature pad for
                        // the whole list.
                        val signBitMap: Bitmap = signaturePad.signatureBitmap

                        val bos = ByteArrayOutputStream()
                        // PNG is lossless, so the quality argument 0 has no effect on the bytes.
                        signBitMap.compress(Bitmap.CompressFormat.PNG, 0, bos)

                        val bitmapData: ByteArray = bos.toByteArray()

                        // The bytes must be on disk before the upload, because the request body
                        // below reads from the file.
                        val fos = FileOutputStream(file)
                        fos.write(bitmapData)
                        fos.flush()
                        fos.close()

                        val parts = ArrayList<MultipartBody.Part>()

                        // The body streams the file's contents when the request is sent.
                        val requestFile: RequestBody =
                            RequestBody.create("image/*".toMediaTypeOrNull(), file)

                        // The part goes under the form field "files" with the file's own name, so
                        // the uploaded name carries the cargoId.
                        parts.add(
                            MultipartBody.Part.createFormData(
                                "files",
                                file.name,
                                requestFile
                            )
                        )

                        photoService = ApiClient.client.create(PhotoService::class.java)

                        // This entry's scan is sent only from inside this callback, so a failed
                        // upload means no scan for that entry.
                        photoService.photoUpload(parts, true).enqueue(object: Callback<ApiModels.PhotoUploadResponse> {
                            override fun onResponse(
                                call: Call<ApiModels.PhotoUploadResponse>,
                                response: Response<ApiModels.PhotoUploadResponse>
                            ) {
                                // A refused upload closes the shared dialog and sends no scan
                                if (response.body()?.isSuccess != true) {
                                    loadingPrg.dismiss()
                                    Toast.makeText(this@SignatureActivity, "Data couldn't be uploaded", Toast.LENGTH_LONG).show()
                                    return
                                }
                                // After the guard above the body is non-null and successful, so
                                // both checks here always pass.
                                if (response.body() != null) {
                                    if (response.body()!!.isSuccess) {
                                        val sharedPref =
                                            getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE)
                                        // The token is read again when the upload answers, so it
                                        // reflects the value stored at that moment.
                                        val token = "Bearer ${sharedPref.getString("token", "null")}"

                                        //get current date and time
                                        val currentDate = LocalDateTime.now()
                                        val formatterDate =
                                            currentDate.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))

                                        val formatterTime =
                                            currentDate.format(DateTimeFormatter.ofPattern("HH:mm:ss"))

                                        val scanService = ApiClient.client.create(ScanService::class.java)
                                        // The name is read from the field when this callback runs,
                                        // so an edit made after confirm reaches entries whose
                                        // uploads answer later.
                                        val scanAddRequest = ApiModels.ScanAddRequest(
                                            delyListData.cargoId,//cargoId
                                            formatterDate, //eventDate
                                            formatterTime, //eventTime
                                            eventType.toLong(), //eventType
                                            false, //isRangeScan
                                            true, //isDeliveryScan
                                            191L, //hubId
                                            10L, //userId
                                            findViewById<EditText>(R.id.edtFirstnameLastname).text.toString()

                                        )

                                        // The scan answer decides what this entry logs and, for
                                        // the final index, which dialog appears.
                                        scanService.scanAdd(scanAddRequest, token).enqueue(object:
                                            Callback<ApiModels.ScannAddResponse> {
                                            override fun onResponse(
                                                call: Call<ApiModels.ScannAddResponse>,
                                                response: Response<ApiModels.ScannAddResponse>
                                            ) {
                                                // A successful scan is logged with the status text
                                                // "Pending" under this entry's cargoId.
                                                if (response.body() != null && response.body()!!.isSuccess) {
                                                    // A fresh helper is opened on each answer before
                                                    // addError is called.
                                                    val hubCompanionBarcodeDB = HubCompanionBarcodeDB(this@SignatureActivity)
                                                    hubCompanionBarcodeDB.open()
                                                    hubCompanionBarcodeDB.addError(delyListData.cargoId,
                                                        eventType.toString(), "Pending", 191, "10", errLotNo)

                                                    // Only the final index shows the dialog; with three
                                                    // entries, index 2's answer opens it even if index 0
                                                    // answers afterwards.
                                                    if(index + 1 == multiDelyList!!.list.size) {
                                                        loadingPrg.dismiss()
                                                        val builder =
                                                            AlertDialog.Builder(this@SignatureActivity)
                                                        builder.setMessage("Your request is pending. Please check the result of your request in LOGS menu.")
                                                        builder.setTitle(getString(R.string.result))

                                                        builder.setPositiveButton(
                                                            getString(R.string.ok),
                                                            DialogInterface.OnClickListener { dialog, which ->
                                                                val intent =
                                                                    Intent(this@SignatureActivity, MenuActivity::class.java)
                                                                // finish removes this screen so going back from the
                                                                // menu does not return to the signed form.
                                                                startActivity(intent)
                                                                finish()
                                                            })

                                                        builder.show()
                                                    }
                                                } else {
                                                    val hubCompanionBarcodeDB = HubCompanionBarcodeDB(this@SignatureActivity)
                                                    hubCompanionBarcodeDB.open()

                                                    // A null body logs nothing for this entry; only a
                                                    // body's error text is stored.
                                                    response.body()?.let {
                                                        hubCompanionBarcodeDB.addError(delyListData.cargoId,
                                                            eventType.toString(), it.error, 191, "10", errLotNo)
                                                    }

                                                    // As on success, only the final index closes the
                                                    // progress dialog and shows the result.
                                                    if(index + 1 == multiDelyList!!.list.size) {
                                                        loadingPrg.dismiss()
                                                        val builder =
                                                            AlertDialog.Builder(this@SignatureActivity)
                                                        // With a null body the message is null, so the
                                                        // dialog shows only the title and the icon.
                                                        builder.setMessage(response.body()?.error)
                                                        builder.setTitle(getString(R.string.result))
                                                        builder.setIcon(R.drawable.ic_baseline_not_interested_24)

                                                        builder.setPositiveButton(
                                                            getString(R.string.ok),
                                                            DialogInterface.OnClickListener { dialog, which ->
                                                                val intent =
                                                                    Intent(this@SignatureActivity, MenuActivity::class.java)
                                                                startActivity(intent)
                                                                finish()
                                                            })

                                                        builder.show()
                                                    }
                                                }
                                            }

                                            override fun onFailure(
                                                call: Call<ApiModels.ScannAddResponse>,
                                                t: Throwable
                                            ) {
                                                // Only the final index closes the dialog here;
                                                // earlier entries that fail just show the
                                                // exception's message.
                                                if(index + 1 == multiDelyList!!.list.size)
                                                    loadingPrg.dismiss()
                                                Toast.makeText(this@SignatureActivity, t.message, Toast.LENGTH_LONG).show()
                                            }

                                        })
                                    }
                                }
                            }

                            // A failed upload closes the shared progress dialog and tells why, and
                            // no scan is sent for that entry.
                            override fun onFailure(
                                call: Call<ApiModels.PhotoUploadResponse>,
                                t: Throwable
                            ) {
                                loadingPrg.dismiss()
                                Toast.makeText(this@SignatureActivity, t.message, Toast.LENGTH_LONG).show()
                            }
                        })
                    }
                }
                else {
                    // Single-barcode path: the same write, upload and scan steps as above, run
                    // once for barcodeId, and its answer always shows a dialog.
                    val file = File(cacheDir, barcodeId + "_signature.jpg")

                    file.createNewFile()

                    val signaturePad = findViewById<SignaturePad>(R.id.signaturePad)

                    val signBitMap: Bitmap = signaturePad.signatureBitmap

                    val bos = ByteArrayOutputStream()
                    signBitMap.compress(Bitmap.CompressFormat.PNG, 0, bos)

                    val bitmapData: ByteArray = bos.toByteArray()

                    val fos = FileOutputStream(file)
                    fos.write(bitmapData)
                    fos.flush()
                    fos.close()

                    val parts = ArrayList<MultipartBody.Part>()

                    val requestFile: RequestBody =
                        RequestBody.create("image/*".toMediaTypeOrNull(), file)

                    parts.add(
                        MultipartBody.Part.createFormData(
                            "files",
                            file.name,
                            requestFile
                        )
                    )

                    photoService = ApiClient.client.create(PhotoService::class.java)

                    photoService.photoUpload(parts, true).enqueue(object: Callback<ApiModels.PhotoUploadResponse> {
                        override fun onResponse(
                            call: Call<ApiModels.PhotoUploadResponse>,
                            response: Response<ApiModels.PhotoUploadResponse>
                        ) {
                            // A missing or unsuccessful upload body stops here, so no scan is
                            // sent.
                            if (response.body()?.isSuccess != true) {
                                loadingPrg.dismiss()
                                Toast.makeText(this@SignatureActivity, "Data couldn't be uploaded", Toast.LENGTH_LONG).show()
                                return
                            }
                            if (response.body() != null) {
                                if (response.body()!!.isSuccess) {
                                    val sharedPref =
                                        getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE)
                                    // Read again at callback time, like in the list path.
                                    val token = "Bearer ${sharedPref.getString("token", "null")}"

                                    //get current date and time
                                    val currentDate = LocalDateTime.now()
                                    val formatterDate =
                                        currentDate.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))

                                    val formatterTime =
                                        currentDate.format(DateTimeFormatter.ofPattern("HH:mm:ss"))

                                    val scanService = ApiClient.client.create(ScanService::class.java)
                                    // The name is read when the upload answers, not when confirm
                                    // was pressed.
                                    val scanAddRequest = ApiModels.ScanAddRequest(
                                        barcodeId, //cargoId
                                        formatterDate, //eventDate
                                        formatterTime, //eventTime
                                        eventType.toLong(), //eventType
                                        false, //isRangeScan
                                        true, //isDeliveryScan
                                        191L, //hubId
                                        10L, //userId
                                        findViewById<EditText>(R.id.edtFirstnameLastname).text.toString()

                                    )

                                    scanService.scanAdd(scanAddRequest, token).enqueue(object:
                                        Callback<ApiModels.ScannAddResponse> {
                                        override fun onResponse(
                                            call: Call<ApiModels.ScannAddResponse>,
                                            response: Response<ApiModels.ScannAddResponse>
                                        ) {
                                            if (response.body() != null && response.body()!!.isSuccess) {
                                                // Closed before the database write and the dialog,
                                                // as this is the only scan of the click.
                                                loadingPrg.dismiss()

                                                val hubCompanionBarcodeDB = HubCompanionBarcodeDB(this@SignatureActivity)
                                                hubCompanionBarcodeDB.open()
                                                // This path draws its own number from 1 to 10000 per
                                                // call instead of using errLotNo.
                                                hubCompanionBarcodeDB.addError(barcodeId,
                                                    eventType.toString(), "Pending", 191, "10", (1..10000).random())

                                                val builder =
                                                    AlertDialog.Builder(this@SignatureActivity)
                                                builder.setMessage("Your request is pending. Please check the result of your request in LOGS menu.")
                                                builder.setTitle(getString(R.string.result))

                                                builder.setPositiveButton(
                                                    getString(R.string.ok),
                                                    DialogInterface.OnClickListener { dialog, which ->
                                                        val intent =
                                                            Intent(this@SignatureActivity, MenuActivity::class.java)
                                                        startActivity(intent)
                                                        finish()
                                                    })

                                                builder.show()
                                            } else {
                                                // Any answer without a successful body, null
                                                // included, ends up here, but unlike the list path
                                                // nothing is logged.
                                                loadingPrg.dismiss()
                                                val builder =
                                                    AlertDialog.Builder(this@SignatureActivity)
                                                // A null body gives a null message, so the dialog
                                                // shows only the title and the icon.
                                                builder.setMessage(response.body()?.error)
                                                builder.setTitle(getString(R.string.result))
                                                builder.setIcon(R.drawable.ic_baseline_not_interested_24)

                                                builder.setPositiveButton(
                                                    getString(R.string.ok),
                                                    DialogInterface.OnClickListener { dialog, which ->
                                                        val intent =
                                                            Intent(this@SignatureActivity, MenuActivity::class.java)
                                                        startActivity(intent)
                                                        finish()
                                                    })

                                                builder.show()
                                            }
                                        }

                                        override fun onFailure(
                                            call: Call<ApiModels.ScannAddResponse>,
                                            t: Throwable
                                        ) {
                                            // The exception's message is shown and the screen
                                            // stays open so confirm can be pressed again.
                                            loadingPrg.dismiss()
                                            Toast.makeText(this@SignatureActivity, t.message, Toast.LENGTH_LONG).show()
                                        }

                                    })
                                }
                            }
                        }

                        // An upload failure closes the dialog and no scan is attempted.
                        override fun onFailure(
                            call: Call<ApiModels.PhotoUploadResponse>,
                            t: Throwable
                        ) {
                            loadingPrg.dismiss()
                            Toast.makeText(this@SignatureActivity, t.message, Toast.LENGTH_LONG).show()
                        }
                    })
                }
            }
        })
    }

    /**
     * Runs for touches that no child view consumed, so tapping empty space hides the keyboard
     * before the default handling.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        hideKeyboard(this)
        return super.onTouchEvent(event)
    }

    /**
     * Works on any activity given, not only this one.
     */
    fun hideKeyboard(activity: Activity) {
        // The service is looked up from the given activity each time it is called.
        val imm: InputMethodManager =
            activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view: View? = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        // The window token comes from the focused view, or from the new view when nothing has
        // focus; the 0 passes no flags.
        imm.hideSoftInputFromWindow(view?.getWindowToken(), 0)
    }
}
