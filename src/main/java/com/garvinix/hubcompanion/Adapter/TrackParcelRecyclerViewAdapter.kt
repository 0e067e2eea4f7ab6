/*
 * Binds a list of TrackParcelRecyclerModel tracking events to list_item_track_parcel rows in a
 * RecyclerView, writing date, time, center and event text into each holder. Each row's info button
 * opens an AlertDialog built from alert_dialog_track. The dialog repeats that event's details and
 * adds its cargo id, its info and the shared HCparams.entryUser. The row count and every binding
 * read the same list by position.
 */
package com.garvinix.hubcompanion.Adapter

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvinix.hubcompanion.Models.HCparams
import com.garvinix.hubcompanion.Models.TrackParcel.TrackParcelRecyclerModel
import com.garvinix.hubcompanion.R

class TrackParcelRecyclerViewAdapter(val List: ArrayList<TrackParcelRecyclerModel>, val context: Context) :
    RecyclerView.Adapter<TrackParcelRecyclerViewAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Create a new view.
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_track_parcel, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = List[position]
        holder.txtDate?.text = model.txtDate
        holder.txtTime?.text = model.txtTime
        holder.txtCenter?.text = model.txtCenter
        holder.txtEvent?.text = model.txtEvent

        // The listener is set again on every bind and captures this position's model, so a
        // recycled holder opens the dialog for the row it now shows.
        holder.btnTrackInfo?.setOnClickListener {
            val mBuilder = AlertDialog.Builder(holder.itemView.context)
            mBuilder.setTitle(model.txtEvent)

            val mView = LayoutInflater.from(holder.itemView.context).inflate(R.layout.alert_dialog_track, null)
            // Only the text before the first "@" is shown, so "Arrived@Hub" becomes "Arrived". A
            // null description shows a single space.
            mView.findViewById<TextView>(R.id.txtTrackDialogEventDescription).text =
                context.getString(R.string.descriptionTitle) + " " + (model.EventDescription?.split("@")?.get(0) ?: " ")
            mView.findViewById<TextView>(R.id.txtTrackDialogDate).text =
                context.getString(R.string.date) + ": " + (model.txtDate)
            mView.findViewById<TextView>(R.id.txtTrackDialogTime).text =
                context.getString(R.string.time) + ": " + (model.txtTime)
            mView.findViewById<TextView>(R.id.txtTrackDialogCenter).text =
                context.getString(R.string.center) + ": " + (model.txtCenter)
            mView.findViewById<TextView>(R.id.txtTrackDialogBarcode).text =
                context.getString(R.string.barcodeTitle) + " " + (model.cargoId ?: " ")
            mView.findViewById<TextView>(R.id.txtTrackDialogDestination).text =
                "Info: " + (model.info ?: " ")
            mView.findViewById<TextView>(R.id.txtTrackDialogEntryUser).text =
                "EntryUser: " + (HCparams.entryUser ?: " ")

            mBuilder.setView(mView)
            val mDialog = mBuilder.create()
            mDialog.show()
        }
    }

    override fun getItemCount(): Int {
        return List.size
    }

    /**
     * Views are looked up once when the holder is created. The fields are nullable, so binding
     * uses safe calls and skips any id the layout lacks.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtDate: TextView? = itemView.findViewById(R.id.txtDate)
        var txtTime: TextView? = itemView.findViewById(R.id.txtTime)
        var txtCenter: TextView? = itemView.findViewById(R.id.txtCenter)
        var txtEvent: TextView? = itemView.findViewById(R.id.txtEvent)
        var btnTrackInfo: Button? = itemView.findViewById(R.id.btnTrackInfo)
    }
}
