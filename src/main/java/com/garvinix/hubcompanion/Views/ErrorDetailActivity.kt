/*
 * Shows the per-barcode results of one event's scan upload and lets the user resend the ones that
 * failed. onCreate turns the intent's JSON into an ErrorListModel. It then builds errorDetailList
 * in one of two ways: from the server logs when the first entry's event is "40", or directly from
 * the entries. Each row is classed as ERROR, SUCCESS or PENDING. The three tabs filter
 * errorDetailList into errortRecyclerList and a fresh adapter, and the header checkbox toggles the
 * checks on ERROR rows. The retry button resends every checked ERROR row, updates the local
 * database and shows a summary once all answers are in. Retrofit delivers the callbacks on the
 * main thread, which the shared lists and the waiting counter rely on.
 */
package com.garvinix.hubcompanion.Views

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garvinix.hubcompanion.Adapter.ErrorDetailRecyclerViewAdapter
import com.garvinix.hubcompanion.Client.ApiClient
import com.garvinix.hubcompanion.Data.HubCompanionBarcodeDB
import com.garvinix.hubcompanion.Models.Api.ApiModels
import com.garvinix.hubcompanion.Models.Error.ErrorDetail
import com.garvinix.hubcompanion.Models.Error.ErrorListModel
import com.garvinix.hubcompanion.Models.Error.ErrorModel
import com.garvinix.hubcompanion.Models.Error.ErrorRecyclerViewModel
import com.garvinix.hubcompanion.R
import com.garvinix.hubcompanion.Service.LogsService
import com.garvinix.hubcompanion.Service.ScanService
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Declares no fields; all state lives in onCreate's locals, which the listeners and callbacks
 * below capture.
 */
class ErrorDetailActivity : AppCompatActivity() {

    @SuppressLint("SetTextI18n")
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error_detail)

        // These aliases let the anonymous Callback and listener objects below reach the activity;
        // inside those objects a bare this would be the object itself.
        val context = this
        val activity = this
        //init progressDialog
        val progressDialog = ProgressDialog(context)
        progressDialog.setTitle(getString(R.string.loading))
        progressDialog.setMessage(getString(R.string.waitWhileLoading))
        // The dialog is not cancelable, so it stays until the logs callback dismisses it in
        // onResponse or onFailure.
        progressDialog.setCancelable(false)

        // The "error" extra carries an ErrorListModel as JSON, and Gson rebuilds it into
        // errorList, whose errorList field holds one entry per barcode.
        var error = intent.getStringExtra("error")
        val eventname = intent.getStringExtra("eventname")
        var  errorList = Gson().fromJson(error, ErrorListModel::class.java)

        findViewById<TextView>(R.id.txtErrorDEvent).text =getString(R.string.eventTitle) + " " + eventname
        findViewById<TextView>(R.id.txtErrorDTime).text =getString(R.string.time) +" "+errorList.time
        // This first total counts every entry whose errorText is not "None". On the logs path the
        // callback replaces it with the number of ERROR rows.
        findViewById<TextView>(R.id.txtErrorTotalNumber).text =getString(R.string.totalNumberOfErrors) +" "+errorList.errorList.count{
            it.errorText != "None"
        }

        // errorDetailList is the full classified set that every tab filters from.
        // errortRecyclerList holds only the current tab's rows and backs errorDetailAdapter, the
        // adapter the retry button walks.
        var errorDetailList = ArrayList<ErrorRecyclerViewModel>()
        var errortRecyclerList = ArrayList<ErrorRecyclerViewModel>()
        var errorDetailAdapter = ErrorDetailRecyclerViewAdapter(errortRecyclerList)




        val sharedPref = getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE)
        // The stored token goes out as a Bearer header; when no token is stored, the string
        // becomes "Bearer null".
        val token = "Bearer " + sharedPref.getString("token", "null")


        // The logs call is built here but enqueued only on the "40" path.
        val carcamsCavdarRetrofitLogsService = ApiClient.client.create(LogsService::class.java)
        val carcamaCavdarLogsServiceCal: Call<ApiModels.LogsResponse> = carcamsCavdarRetrofitLogsService.logs(token)

        // The first entry's event decides the source for all rows, so errorList.errorList must
        // hold at least one entry.
        if (errorList.errorList[0].event.equals("40")){
            progressDialog.show()

            carcamaCavdarLogsServiceCal.enqueue( object : Callback<ApiModels.LogsResponse>{
                override fun onResponse(
                    call: Call<ApiModels.LogsResponse>,
                    response: Response<ApiModels.LogsResponse>
                ) {


                        // A null body, or isSuccess false, builds no rows and only dismisses the
                        // dialog, so the total keeps the value set before the call.
                        if (response.body() != null && response.body()!!.isSuccess){




                    val logList = response.body()!!.data

                    // One database connection serves the whole loop and is closed after it.
                    val hubCompanionBarcodeDB = HubCompanionBarcodeDB(context)
                            hubCompanionBarcodeDB.open()


                    for (i in errorList.errorList){



                        // A log matches when its cargoId equals the barcode; if several logs
                        // match, only the first one decides the row.
                        var filteredList  = logList.filter {
                                log ->
                            log.cargoId == i.barcodeName
                        }



                        // An entry with no matching log adds no row, so it appears on no tab.
                        // Example: 5 entries with 3 matched logs give 3 rows.
                        if (filteredList.count()>0){

                            // isError is checked before isSuccess. A log with neither flag set
                            // becomes a PENDING row.
                            if (filteredList[0].isError){

                                // The log's errorText is stored for the entry and copied into a
                                // fresh ErrorModel. That model keeps the entry's id and event,
                                // which the retry later sends again.
                                hubCompanionBarcodeDB.UpdateError(i.id,filteredList[0].errorText)
                                var error = ErrorModel(i.id,i.barcodeName,i.event,filteredList[0].errorText,"12","99","00",1)
                                errorDetailList.add(ErrorRecyclerViewModel(error,ErrorDetail.ERROR,false))

                            }else if (filteredList [0].isSuccess){
                                // A success clears the stored error. The row gets errorText
                                // "None", which the retry loop skips.
                                hubCompanionBarcodeDB.UpdateErrorSucces(i.id)
                                var error = ErrorModel(8,i.barcodeName,"DELY","None","12","99","00",1)
                                errorDetailList.add(ErrorRecyclerViewModel(error,ErrorDetail.SUCCESS,false))


                            }else{

                                // Pending rows get a non-"None" text but are never ERROR, so
                                // neither the header checkbox nor the retry touches them.
                                var error = ErrorModel(8,i.barcodeName,"DELY","DELY not error","12","99","00",1)
                                errorDetailList.add(ErrorRecyclerViewModel(error,ErrorDetail.PENDING,false))

                            }



                          }

                        }
                    hubCompanionBarcodeDB.close()

                    // The Error tab is already selected, so its rows and count are shown now.
                    errortRecyclerList.addAll(errorDetailList.filter { it.errorDetail == ErrorDetail.ERROR })
                    errorDetailAdapter.notifyDataSetChanged()
                    findViewById<TextView>(R.id.txtErrorTotalNumber).text =getString(R.string.totalNumberOfErrors) +" "+errortRecyclerList.count()
                }
                    progressDialog.dismiss()

                }

                // On a transport failure a toast appears and no rows are built, so every tab stays
                // empty.
                override fun onFailure(call: Call<ApiModels.LogsResponse>, t: Throwable) {

                    Toast.makeText(this@ErrorDetailActivity, "Fail", Toast.LENGTH_LONG).show()

                    progressDialog.dismiss()

                }
            })
        }else{

            // Off the logs path there are no PENDING rows. Each entry's own ErrorModel is reused:
            // SUCCESS when its errorText is "None", ERROR otherwise.
            for (error in errorList.errorList){
                var errorDetail = ErrorDetail.ERROR

                if (error.errorText.equals("None")){
                    errorDetail = ErrorDetail.SUCCESS
                }

                errorDetailList.add(ErrorRecyclerViewModel(error,errorDetail,false))

            }

        }



        // On the "40" path the callback cannot run until onCreate has returned, so errorDetailList
        // is still empty here and this adds nothing; the callback fills the list itself.
        errortRecyclerList.addAll(errorDetailList.filter{
            it.errorDetail == ErrorDetail.ERROR
        })
        findViewById<RecyclerView>(R.id.rcyclerErrorDetail).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rcyclerErrorDetail).adapter = errorDetailAdapter




        // Only ERROR rows follow the header checkbox. The new adapter holds the same item objects,
        // so the retry loop over errorDetailAdapter.list sees the changed isChecked values.
        findViewById<CheckBox>(R.id.headCheckBox).setOnCheckedChangeListener { compoundButton, b ->



            var errorCheckList = ArrayList<ErrorRecyclerViewModel>()
            for (item in errorDetailAdapter.list){

                if (item.errorDetail == ErrorDetail.ERROR){
                    item.isChecked = b
                }
                errorCheckList.add(item)

            }

            // A new adapter is attached instead of refreshing the old one. errorDetailAdapter
            // stays the adapter that the retry loop reads.
            var errorAdapter = ErrorDetailRecyclerViewAdapter(errorCheckList)
            findViewById<RecyclerView>(R.id.rcyclerErrorDetail).adapter = errorAdapter

            errorAdapter.notifyDataSetChanged()


        }


        // Each tab rebuilds its rows by filtering errorDetailList. A retry that turns a row from
        // ERROR to SUCCESS therefore moves it to the other tab the next time a tab is selected,
        // and WAITING rows match no tab.
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {


                when(tab.position){


                    //Error

                    0  ->{

                        var errorRecyclerList =     errorDetailList.filter {
                            it.errorDetail == ErrorDetail.ERROR
                        }
                        findViewById<TextView>(R.id.txtErrorTotalNumber).text =getString(R.string.totalNumberOfErrors) +" "+errorRecyclerList.count()


                        errortRecyclerList.clear()
                        errortRecyclerList.addAll(errorRecyclerList)

                        // The shown adapter gets a copy made by toMutableList, so clearing
                        // errortRecyclerList on a later tab switch does not empty it.
                        var errorAdapter = ErrorDetailRecyclerViewAdapter(errortRecyclerList.toMutableList() )

                        findViewById<RecyclerView>(R.id.rcyclerErrorDetail).adapter = errorAdapter
                        findViewById<Button>(R.id.btnRetryEventAssigment).visibility = View.VISIBLE
                        // When the box was checked, setting it false fires the header listener,
                        // which unchecks every ERROR row, so a retry starts with nothing selected.
                        findViewById<CheckBox>(R.id.headCheckBox).isChecked = false
                        findViewById<CheckBox>(R.id.headCheckBox).isEnabled =true

                        findViewById<TextView>(R.id.headTitleError).text = getString(R.string.error)


                    }

                    //Success
                    1 ->{

                        var errorRecyclerList =     errorDetailList.filter {
                            // A retried row that succeeded counts here too.
                            it.errorDetail == ErrorDetail.SUCCESS
                        }

                        errortRecyclerList.clear()
                        errortRecyclerList.addAll(errorRecyclerList)

                        var successAdapter = ErrorDetailRecyclerViewAdapter(errortRecyclerList.toMutableList())
                        findViewById<TextView>(R.id.headTitleError).text = getString(R.string.status)

                        findViewById<TextView>(R.id.txtErrorTotalNumber).text =getString(R.string.totalNumberOfSuccessful) +" "+errorRecyclerList.count()

                        findViewById<RecyclerView>(R.id.rcyclerErrorDetail).adapter = successAdapter
                        findViewById<Button>(R.id.btnRetryEventAssigment).visibility = View.GONE
                        // When the box was unchecked, checking it here fires the header listener,
                        // which also marks the ERROR rows as checked; switching back to the Error
                        // tab clears those checks again.
                        findViewById<CheckBox>(R.id.headCheckBox).isChecked = true
                        findViewById<CheckBox>(R.id.headCheckBox).isEnabled =false


                    }


                    //Pending
                    2 -> {
                        findViewById<TextView>(R.id.headTitleError).text = getString(R.string.status)
                        findViewById<CheckBox>(R.id.headCheckBox).isChecked = true
                        findViewById<CheckBox>(R.id.headCheckBox).isEnabled =false
                        findViewById<Button>(R.id.btnRetryEventAssigment).visibility = View.GONE

                        var errorRecyclerList =     errorDetailList.filter {
                            it.errorDetail == ErrorDetail.PENDING
                        }

                        errortRecyclerList.clear()
                        errortRecyclerList.addAll(errorRecyclerList)

                        var pendingAdapter = ErrorDetailRecyclerViewAdapter(errortRecyclerList.toMutableList())
                        findViewById<RecyclerView>(R.id.rcyclerErrorDetail).adapter = pendingAdapter

                        findViewById<TextView>(R.id.txtErrorTotalNumber).text =getString(R.string.totalNumberOfPending) +" "+errorRecyclerList.count()

                    }

                }

            }

            // Unselect and reselect do nothing, so reselecting the current tab does not refresh
            // its rows.
            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        } )



        findViewById<Button>(R.id.btnRetryEventAssigment).setOnClickListener {

            // index follows the loop position, so a row can be written back and refreshed at the
            // same slot.
            var index = -1
            // Requests still waiting for their answer; the summary follows the last of them.
            var waiting = 0

            for (item in errorDetailAdapter.list){
                index++
                if (item.errorModel.errorText != "None") {
                    if (item.isChecked == true && item.errorDetail == ErrorDetail.ERROR){

                        // WAITING keeps the row out of every tab's filter and out of the summary
                        // counts until its answer arrives.
                        item.errorDetail = ErrorDetail.WAITING
                        errorDetailAdapter.list[index] = item
                        errorDetailAdapter.notifyDataSetChanged()

                        // localIndex freezes this row's position. The callbacks run after the
                        // loop, when index already points at the last row, and a Kotlin closure
                        // sees a captured var's current value.
                        var localIndex = index
                        // Every increment happens in this loop before any answer can run, so
                        // waiting reaches zero only on the last answer. Example: 3 checked rows
                        // raise it to 3, and the third answer shows the summary. With no row
                        // checked, nothing is sent and no dialog appears.
                        waiting++
                        var sharedPref =  activity.getSharedPreferences("hubcompanion_ad",Context.MODE_PRIVATE)
                        var token = "Bearer "+sharedPref.getString("token","null")

                            // The date and time of the resend are taken now, in day.month.year and
                            // 24-hour form.
                            val current = LocalDateTime.now()
                            val formatterDate = DateTimeFormatter.ofPattern("dd.MM.yyyy")
                            val formatterTime = DateTimeFormatter.ofPattern("HH:mm:ss")
                            var date = current.format(formatterDate)
                            var time = current.format(formatterTime)


                            // The row's stored event type (for example "40") is sent again.
                            var scanAddRequest = ApiModels.ScanAddRequest(item.errorModel.barcodeName,date,time,item.errorModel.event.toLong(),false,true,191,10)

                            var  carcamsScanRetrofitService = ApiClient.client.create(ScanService::class.java)

                            var scanAddServiceCal: Call<ApiModels.ScannAddResponse> = carcamsScanRetrofitService.scanAdd(scanAddRequest,token)


                        scanAddServiceCal.enqueue(object  : Callback<ApiModels.ScannAddResponse>{
                            override fun onResponse(
                                call: Call<ApiModels.ScannAddResponse>,
                                response: Response<ApiModels.ScannAddResponse>
                            ) {

                                // A null body, or isSuccess false, returns the row to ERROR. Its
                                // isChecked stays set, so another press of retry sends it again.
                                if (response.body()!= null && response.body()!!.isSuccess){

                                    // The row object is shared with errorDetailList, so this
                                    // change also places it in the Success tab's filter.
                                    item.errorDetail = ErrorDetail.SUCCESS
                                    errorDetailAdapter.list.set(localIndex,item)
                                    errorDetailAdapter.notifyItemChanged(localIndex)


                                    val hubCompanionBarcodeDB  = HubCompanionBarcodeDB(activity)
                                    hubCompanionBarcodeDB.open()
                                    // Only a successful resend clears the stored error for the
                                    // entry's id.
                                    hubCompanionBarcodeDB.UpdateErrorSucces(item.errorModel.id)
                                    hubCompanionBarcodeDB.close()



                                }else{
                                    item.errorDetail = ErrorDetail.ERROR
                                    errorDetailAdapter.list.set(localIndex,item)
                                    errorDetailAdapter.notifyItemChanged(localIndex)


                                }

                                 // The summary appears when the last answer of this retry arrives.
                                 if (--waiting == 0){


                                    // A fresh adapter over the same list redraws every row at once
                                    // before the summary appears.
                                    findViewById<RecyclerView>(R.id.rcyclerErrorDetail).adapter = ErrorDetailRecyclerViewAdapter(errorDetailAdapter.list)

                                     val alert = AlertDialog.Builder(activity)
                                     // The counts cover every row in the adapter's list, not only
                                     // the rows resent in this round.
                                     alert.setMessage(getString(R.string.successfulTittle) + " "+ errorDetailAdapter.list.filter {
                                         it.errorDetail == ErrorDetail.SUCCESS
                                     }.size + "\nError: "+errorDetailAdapter.list.filter {
                                         it.errorDetail == ErrorDetail.ERROR
                                     }.size
                                     )
                                     alert.setTitle(getString(R.string.warning))
                                     alert.setIcon(R.drawable.ic_baseline_warning_24)

                                     alert.setPositiveButton(getString(R.string.ok)) { dialog, id ->
                                     }

                                     alert.show()
                                }

                            }

                            // A transport failure also returns the row to ERROR and counts as an
                            // answer for the waiting counter.
                            override fun onFailure(call: Call<ApiModels.ScannAddResponse>, t: Throwable) {

                                item.errorDetail = ErrorDetail.ERROR
                                errorDetailAdapter.list.set(localIndex,item)
                                errorDetailAdapter.notifyDataSetChanged()


                                // When the last answer to arrive is a failure, this fixed message
                                // appears instead of the counts summary, so which dialog shows
                                // depends on the order of the answers.
                                if (--waiting == 0){


                                    findViewById<RecyclerView>(R.id.rcyclerErrorDetail).adapter = ErrorDetailRecyclerViewAdapter(errorDetailAdapter.list)

                                    val alert = AlertDialog.Builder(activity)
                                    alert.setMessage("Error not text")
                                    alert.setTitle(getString(R.string.warning))
                                    alert.setIcon(R.drawable.ic_baseline_warning_24)

                                    alert.setPositiveButton(getString(R.string.ok)) { dialog, id ->
                                    }

                                    alert.show()
                                }


                            }
                        } )


                    }
                }

            }

        }


    }
}
