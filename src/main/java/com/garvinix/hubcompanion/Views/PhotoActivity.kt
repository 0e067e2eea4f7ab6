/*
 * Lets the user photograph one cargo, uploads all the photos in one multipart request, then
 * records the event for that cargo. Each capture goes to a new file in the app's external pictures
 * folder and is shared with the camera app through FileProvider. photoFile remembers that file
 * until onActivityResult adds its path to photoList. Confirm needs at least one photo; upload then
 * chains photoUpload, scanAdd and a local log row, behind a progress dialog that stays up until
 * one of these ends. A scanAdd answer ends in a result dialog that returns to MenuActivity, while
 * a failed upload or a network error only shows a toast.
 */
package com.garvinix.hubcompanion.Views

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garvinix.hubcompanion.Adapter.PhotoTakeRecyclerViewAdapter
import com.garvinix.hubcompanion.Client.ApiClient
import com.garvinix.hubcompanion.Data.HubCompanionBarcodeDB
import com.garvinix.hubcompanion.Models.Api.ApiModels
import com.garvinix.hubcompanion.Models.Photo.PhotoAdapterModel
import com.garvinix.hubcompanion.R
import com.garvinix.hubcompanion.Service.PhotoService
import com.garvinix.hubcompanion.Service.ScanService

import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The photo event (scenario 1): photos of one cargo are taken with the device's camera app,
 * uploaded together, and then the event is recorded for the cargo.
 */
class PhotoActivity : AppCompatActivity() {
    /**
     * Request codes that let the permission callback and the camera result tell their own answers
     * apart.
     */
    private val REQUEST_CAMERA_PERMISSION = 201
    private val REQUEST_IMAGE_CAPTURE = 202

    private lateinit var photoService: PhotoService
    private lateinit var photoAdapter: PhotoTakeRecyclerViewAdapter
    /**
     * Photos taken so far, in order; it is also the adapter's data, so items are only appended and
     * then notified.
     */
    private val photoList = ArrayList<PhotoAdapterModel>()
    /**
     * Required extra: the !! makes onCreate throw if the intent carries no cargoId.
     */
    private lateinit var cargoId: String
    /** The file that the camera app is writing the current photo into. */
    private var photoFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)

        // Kept only as a local and handed to upload by the Confirm click.
        val eventType = intent.getIntExtra("event_type", 0)
        cargoId = intent.getStringExtra("cargoId")!!
        findViewById<TextView>(R.id.txtPhotoCargoId).text = "${getString(R.string.barcodeTitle)} $cargoId"

        photoAdapter = PhotoTakeRecyclerViewAdapter(photoList)
        findViewById<RecyclerView>(R.id.rcyPhoto).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcyPhoto).adapter = photoAdapter

        findViewById<Button>(R.id.camera_capture_button).setOnClickListener {
            // With CAMERA already granted the camera app opens at once; otherwise
            // onRequestPermissionsResult opens it after the grant.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePhoto()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
            }
        }
        findViewById<Button>(R.id.btnPhotoCancel).setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.btnPhotoConfirm).setOnClickListener {
            // Confirm with no photo only shows a toast and sends nothing.
            if (photoList.isEmpty()) {
                Toast.makeText(this, getString(R.string.takePhoto), Toast.LENGTH_LONG).show()
            } else {
                upload(eventType)
            }
        }
    }

    private fun takePhoto() {
        // The name joins the cargo id and the current milliseconds; for example, cargo ABC at
        // millisecond 1000 gives ABC_1000.jpg, so each capture gets its own file.
        val file = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "${cargoId}_${System.currentTimeMillis()}.jpg")
        photoFile = file
        // getUriForFile throws IllegalArgumentException if no provider with this authority covers
        // the folder; the camera app writes through this content uri, not the raw path.
        val uri = FileProvider.getUriForFile(this, "com.garvinix.hubcompanion.provider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        // Grants the camera app write access to the uri so it can store the full-size image there.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK capture is listed; the path comes from photoFile rather than data,
        // because EXTRA_OUTPUT told the camera where to write.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && photoFile != null) {
            photoList.add(PhotoAdapterModel(photoFile!!.path))
            // Notifies only the appended position, size - 1; for example, the third photo is item
            // 2.
            photoAdapter.notifyItemInserted(photoList.size - 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults, which Android returns when the request is interrupted, is
            // treated as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto()
            } else {
                Toast.makeText(this, getString(R.string.permissionsNotGranted), Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun upload(eventType: Int) {
        // Not cancellable, so it stays up until a callback dismisses it; each of the four ending
        // paths below does so.
        val loadingPrg = ProgressDialog(this)
        loadingPrg.setTitle(getString(R.string.loading))
        loadingPrg.setMessage(getString(R.string.waitWhileLoading))
        loadingPrg.setCancelable(false)
        loadingPrg.show()

        val parts = ArrayList<MultipartBody.Part>()
        // Every photo becomes one part under the same form field name, files, with its own file
        // name, and all of them go in one request.
        photoList.forEach {
            val file = File(it.getFilepath())
            val requestFile: RequestBody = RequestBody.create("image/*".toMediaTypeOrNull(), file)
            parts.add(MultipartBody.Part.createFormData("files", file.name, requestFile))
        }

        photoService = ApiClient.client.create(PhotoService::class.java)
        photoService.photoUpload(parts, false).enqueue(object : Callback<ApiModels.PhotoUploadResponse> {
            override fun onResponse(
                call: Call<ApiModels.PhotoUploadResponse>,
                response: Response<ApiModels.PhotoUploadResponse>
            ) {
                // A missing body or isSuccess false stops here, and the event is not recorded.
                if (response.body()?.isSuccess != true) {
                    loadingPrg.dismiss()
                    Toast.makeText(this@PhotoActivity, getString(R.string.error), Toast.LENGTH_LONG).show()
                    return
                }
                val sharedPref = getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE)
                val token = "Bearer ${sharedPref.getString("token", "null")}"

                // One now() call gives both date and time, formatted as dd.MM.yyyy and HH:mm:ss.
                val currentDate = LocalDateTime.now()
                val formatterDate = currentDate.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
                val formatterTime = currentDate.format(DateTimeFormatter.ofPattern("HH:mm:ss"))

                val scanAddRequest = ApiModels.ScanAddRequest(
                    cargoId, formatterDate, formatterTime, eventType.toLong(), false, true, 191L, 10L
                )
                ApiClient.client.create(ScanService::class.java).scanAdd(scanAddRequest, token).enqueue(object :
                    Callback<ApiModels.ScannAddResponse> {
                    override fun onResponse(
                        call: Call<ApiModels.ScannAddResponse>,
                        response: Response<ApiModels.ScannAddResponse>
                    ) {
                        // Dismissed before the result dialog is built, on both the success and the
                        // error path.
                        loadingPrg.dismiss()
                        val isSuccess = response.body()?.isSuccess == true
                        // A new helper is opened to log this answer, and the row gets its own
                        // random lot number from 1 to 10000.
                        val hubCompanionBarcodeDB = HubCompanionBarcodeDB(this@PhotoActivity)
                        hubCompanionBarcodeDB.open()
                        hubCompanionBarcodeDB.addError(cargoId, eventType.toString(),
                            if (isSuccess) "None" else response.body()?.error ?: "", 191, "10", (1..10000).random())

                        val builder = AlertDialog.Builder(this@PhotoActivity)
                        builder.setTitle(getString(R.string.result))
                        // On failure the message is the server's error, which may be null, shown
                        // with the blocked icon.
                        if (isSuccess) {
                            builder.setMessage(getString(R.string.eventAssigmentDone))
                        } else {
                            builder.setMessage(response.body()?.error)
                            builder.setIcon(R.drawable.ic_baseline_not_interested_24)
                        }
                        // OK leads to the menu whether or not the event was recorded.
                        builder.setPositiveButton(getString(R.string.ok)) { _: DialogInterface, _: Int ->
                            startActivity(Intent(this@PhotoActivity, MenuActivity::class.java))
                            finish()
                        }
                        builder.show()
                    }

                    // The photos are already uploaded at this point, but the event is not recorded
                    // and the user stays on this screen.
                    override fun onFailure(call: Call<ApiModels.ScannAddResponse>, t: Throwable) {
                        loadingPrg.dismiss()
                        Toast.makeText(this@PhotoActivity, t.message, Toast.LENGTH_LONG).show()
                    }
                })
            }

            // Upload failed on the network: nothing was recorded and the photos stay in the list
            // for another try.
            override fun onFailure(call: Call<ApiModels.PhotoUploadResponse>, t: Throwable) {
                loadingPrg.dismiss()
                Toast.makeText(this@PhotoActivity, t.message, Toast.LENGTH_LONG).show()
            }
        })
    }
}
