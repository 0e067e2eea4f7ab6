/*
 * Shows scanned barcodes as colored rows that report their server status, and lets the user delete
 * a row or read its failure message. Each bind fills a ViewHolder from the model at that position
 * and attaches click handlers that capture that model and position. Deleting a row removes it from
 * the database and from the shared list, then passes the list to CountTextListener so its owner
 * can refresh a count. Status drives which of two widgets shows: a progress bar or a status icon.
 */
package com.garvinix.hubcompanion.Adapter

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garvinix.hubcompanion.Data.HubCompanionBarcodeDB
import com.garvinix.hubcompanion.Models.ScanParcel.ConfirmScanRecyclerModel
import com.garvinix.hubcompanion.Models.ScanParcel.StatusType
import com.garvinix.hubcompanion.R

import java.util.ArrayList

class ConfirmScanRecyclerViewAdapter(val List : ArrayList<ConfirmScanRecyclerModel>, val context: Context, var listener : CountTextListener) :
    RecyclerView.Adapter<ConfirmScanRecyclerViewAdapter.ViewHolder>() {

    /**
     * Looks up every child view once when the holder is created; each lookup is nullable, so binds
     * skip any view the layout does not have.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtBarcode: TextView? = itemView.findViewById(R.id.txtBarcode)
        var txtEventName: TextView? = itemView.findViewById(R.id.txtEventName)
        var btnRmv : Button?= itemView.findViewById(R.id.btnRmv)
        var prgIsServer : ProgressBar? = itemView.findViewById(R.id.prgIsServer)
        var imgCheck : ImageView? = itemView.findViewById(R.id.check)
        var txtId : TextView?= itemView.findViewById(R.id.txtId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.confirm_scan_item,parent,false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val modelScan = List[position]

        holder.txtBarcode?.text = modelScan.barcodeName
        // A null event type shows the text "None".
        holder.txtEventName?.text = modelScan.eventType ?: "None"

        // The whole row takes one background color when isSpecialSuccess is true and another when
        // it is false; both branches set a color, so a reused holder never keeps the previous
        // row's color.
        if (modelScan.isSpecialSuccess){
            holder.itemView.setBackgroundColor(Color.parseColor("#50C878"))
        }else{
            holder.itemView.setBackgroundColor(Color.parseColor("#D0342C"))
        }

        // The handler captures the model and position from this bind: the database row is deleted
        // by the model's id, and the list entry is removed at the captured position.
        holder.btnRmv?.setOnClickListener{
            val db = HubCompanionBarcodeDB(context)
            db.open()
            db.deleteId(modelScan.id)
            List.removeAt(position)
            notifyItemRemoved(position)
            // Rebinding every row gives each handler a current position and renumbers txtId after
            // the removal.
            notifyDataSetChanged()
            // The listener gets the list after the removal, so its size is the new count.
            listener.countTextRefresh(List)
        }

        // Wait shows the icon view with its background cleared to resource 0, which makes it
        // blank. Correct and Failure also show the icon, each with its own drawable, and hide the
        // progress bar. Loading hides the icon and shows the progress bar.
        when(modelScan.statusType){
            StatusType.Wait ->{
                holder.prgIsServer?.visibility = View.GONE
                holder.imgCheck?.visibility = View.VISIBLE
                holder.imgCheck?.setBackgroundResource(0)
            }
            StatusType.Correct ->{
                holder.prgIsServer?.visibility = View.GONE
                holder.imgCheck?.visibility = View.VISIBLE
                holder.imgCheck?.setBackgroundResource(R.drawable.ic_baseline_done_24)
            }
            StatusType.Failure ->{
                holder.prgIsServer?.visibility = View.GONE
                holder.imgCheck?.visibility = View.VISIBLE
                holder.imgCheck?.setBackgroundResource(R.drawable.ic_baseline_not_interested_24)
            }
            StatusType.Loading ->{
                holder.imgCheck?.visibility = View.GONE
                holder.prgIsServer?.visibility = View.VISIBLE
            }
            else ->{

            }
        }

        // Only a Failure row opens a dialog, which shows the model's error text; for any other
        // status, taps do nothing.
        holder.imgCheck?.setOnClickListener{
            when(modelScan.statusType){
                StatusType.Failure -> {
                    // The dialog is built from the row view's context, while its strings come from
                    // the adapter's context.
                    val builder : AlertDialog.Builder = AlertDialog.Builder(holder.itemView.context)
                    builder.setMessage(modelScan.error)
                    builder.setTitle(context.getString(R.string.error))
                    builder.setIcon(R.drawable.ic_baseline_not_interested_24)
                    builder.setNeutralButton(context.getString(R.string.ok)){ _, _ -> }
                    builder.show()
                }
                else -> {

                }
            }
        }

        // The row number starts at 1, so position 0 shows "1".
        holder.txtId?.text = (position + 1).toString()
    }

    override fun getItemCount() = List.size

    interface CountTextListener{
        fun countTextRefresh(list : ArrayList<ConfirmScanRecyclerModel>)
    }
}
