/*
 * Builds one ListView row for each event, showing its name, its time and counts of successful,
 * pending and failed entries. getView reuses a recycled row view when one is passed in and
 * inflates a new one otherwise. It looks up the row's text views again on each call and stores
 * them in the adapter's fields, which therefore always point at the most recently built row.
 */
package com.garvinix.hubcompanion.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.garvinix.hubcompanion.Models.Error.ErrorListModel
import com.garvinix.hubcompanion.R

class ErrorListAdapter(private val errorList : List<ErrorListModel>, private val context: Context) : BaseAdapter(){
    private var txtEEvent : TextView?=null
    private var txtETime : TextView?=null
    private var txtNumberError : TextView?=null
    private var txtNumberSuccess : TextView?=null
    private var txtNumberPending : TextView?=null

    private var layoutInflater : LayoutInflater?=null

    override fun getCount() = errorList.size

    override fun getItem(p0: Int): Any? = null

    override fun getItemId(p0: Int): Long = 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val errorList = errorList[position]
        // The inflater is fetched from the system service on first use and kept for later calls.
        if (layoutInflater == null){
            layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
        val v : View
        if (convertView == null){
            v = layoutInflater!!.inflate(R.layout.lst_item_error,null)
        }else{
            v = convertView
        }
        txtEEvent = v.findViewById(R.id.txtEEvent)
        txtNumberError = v.findViewById(R.id.txtNumberError)
        txtETime = v.findViewById(R.id.txtETime)
        txtNumberSuccess = v.findViewById(R.id.txtNumberSuccess)
        txtNumberPending = v.findViewById(R.id.txtNumberPending)

        txtEEvent?.text = errorList.eventName
        // The counts come from the errorText of each entry. "None" counts as a success, "Pending"
        // counts as pending, and any other text counts as an error. For example, the texts "None",
        // "Pending" and "Timeout" give one of each, and the three counts always add up to the list
        // size.
        txtNumberError?.text = errorList.errorList.filter { x -> x.errorText != "None" && x.errorText != "Pending" }.size.toString()
        txtNumberSuccess?.text = errorList.errorList.filter { x -> x.errorText == "None" }.size.toString()
        txtNumberPending?.text = errorList.errorList.filter { x -> x.errorText == "Pending" }.size.toString()
        txtETime?.text = errorList.time

        return v
    }

}
