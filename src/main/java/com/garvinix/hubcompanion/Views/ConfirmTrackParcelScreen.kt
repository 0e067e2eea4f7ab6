/*
 * Shows the tracking history of one parcel. onCreate reads the cargoId extra and the stored token,
 * posts a track request through ScanService, and blocks the screen with a progress dialog until
 * the callback runs. On success the callback fills the header texts and turns each returned event
 * into a TrackParcelRecyclerModel shown in the RecyclerView. An unsuccessful body brings up a
 * warning whose OK button leaves the screen, and a transport failure shows the error message;
 * every path dismisses the progress dialog.
 */
package com.garvinix.hubcompanion.Views

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garvinix.hubcompanion.Adapter.TrackParcelRecyclerViewAdapter
import com.garvinix.hubcompanion.Client.ApiClient
import com.garvinix.hubcompanion.Models.Api.ApiModels
import com.garvinix.hubcompanion.Models.ScanParcel.ListType
import com.garvinix.hubcompanion.Models.TrackParcel.TrackParcelRecyclerModel
import com.garvinix.hubcompanion.R
import com.garvinix.hubcompanion.Service.ScanService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConfirmTrackParcelScreen : AppCompatActivity()
{
    /**
     * Assigned only inside a successful response, so reading it before that throws because it is
     * lateinit.
     */
    private lateinit var trackParcelAdapter: TrackParcelRecyclerViewAdapter
    private var txtDate: String? = null
    private var txtTime: String? = null
    private var txtCenter: Int = 0
    private var txtEvent: String? = null
    private lateinit var cargoId: String

    private var listType: ListType = ListType.ALL

    override fun onCreate(savedInstanceState: Bundle?)
    {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_track_parcel_screen)

        //region recyclerView init
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        //endregion
        val sharedPref: SharedPreferences =
            getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE)
        // The token comes from the private preferences file and gets a Bearer prefix; if the key
        // is absent, the default string ends up in the header.
        val token = "Bearer ${sharedPref.getString("token", "null")}"
        // The activity needs a cargoId extra, and starting it without one throws at the non-null
        // assertion.
        cargoId = intent.getStringExtra("cargoId")!!
        val scanService: ScanService = ApiClient.client.create(ScanService::class.java)
        val trackParcelCall: Call<ApiModels.TrackParcelResponse> = scanService.trackParcel(
            ApiModels.TrackParcelRequest(
                cargoId
            ), token
        )
        val progressDialog: ProgressDialog = ProgressDialog(this)
        progressDialog.setTitle(getString(R.string.loading))
        progressDialog.setMessage(getString(R.string.waitWhileLoading))
        // Because the user cannot cancel it, each callback branch has to dismiss it itself.
        progressDialog.setCancelable(false)
        progressDialog.show()
        // Retrofit runs the request off the main thread and delivers these callbacks on the main
        // thread, so views can be updated directly inside them.
        trackParcelCall.enqueue(object : Callback<ApiModels.TrackParcelResponse>{
            override fun onResponse(call: Call<ApiModels.TrackParcelResponse>, response: Response<ApiModels.TrackParcelResponse>)
            {
                // A null body, as with an HTTP error status, counts as unsuccessful, just as an
                // isSuccess of false does.
                if (response.body()?.isSuccess == true)
                {
                    findViewById<TextView>(R.id.txtTrackCargoId).text =
                        "${getString(R.string.barcodeTitle)} $cargoId"
                    findViewById<TextView>(R.id.txtTrackReceiverInfo).text =
                        "${getString(R.string.receiverInfo)}${response.body()!!.CurrentReceiver}"
                    findViewById<TextView>(R.id.txtTrackSenderInfo).text =
                        "${getString(R.string.senderInfo)} ${response.body()!!.CurrentSender}"

                    val eventList = response.body()!!.events
                    val parcelRecyclerModel: java.util.ArrayList<TrackParcelRecyclerModel> =
                        java.util.ArrayList()
                    eventList.forEach {
                        // timeOfScan is split on 'T' as date then time: index 0 fills the date
                        // column and index 1 the time column, and a value with no 'T' would throw
                        // on index 1.
                        val trackParcelDate = it.timeOfScan.split('T')
                        val model = TrackParcelRecyclerModel(
                            trackParcelDate[0],
                            trackParcelDate[1],
                            it.mandNr,
                            it.statusName,
                            it.scanDepo.address.street,
                            it.scanDepo.barcodeId,
                            it.scanDepo.name,
                            it.statusName,
                            it.statusDescription,
                            it.enteredBy,
                            it.infoProcessed,
                            cargoId,
                            it.info
                        )
                        parcelRecyclerModel.add(model)

                    }
                    // A new adapter holding the full list built above replaces any previous one.
                    trackParcelAdapter =
                        TrackParcelRecyclerViewAdapter(parcelRecyclerModel, this@ConfirmTrackParcelScreen)
                    findViewById<RecyclerView>(R.id.recyclerView).adapter = trackParcelAdapter
                    progressDialog.dismiss()
                }
                else
                {
                    AlertDialog.Builder(this@ConfirmTrackParcelScreen).also {
                        it.setMessage(getString(R.string.packageNotSystem))
                        it.setTitle(getString(R.string.warning))
                        it.setCancelable(false)
                        it.setIcon(R.drawable.ic_baseline_warning_24)
                        // With nothing to show, OK takes the user back out of this screen.
                        it.setPositiveButton(getString(R.string.ok)) { _, _ ->
                            onBackPressed()
                        }
                    }.show()
                    progressDialog.dismiss()
                }
            }

            override fun onFailure(call: Call<ApiModels.TrackParcelResponse>, t: Throwable)
            {
                progressDialog.dismiss()
                // The exception message is shown as is, and the screen stays open with empty
                // views.
                Toast.makeText(this@ConfirmTrackParcelScreen, t.message, Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun listData(data: ArrayList<ApiModels.TrackParcelResponseEvent>)
    {
    }
}
