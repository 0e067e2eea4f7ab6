/*
 * Lists error entries, each with a barcode, an error text and a checkbox, for a RecyclerView. The
 * user can tick only ERROR rows, and each tick is written back to the model's isChecked field.
 * SUCCESS and PENDING rows show a fixed label and a ticked, disabled checkbox. WAITING rows get a
 * blue background and a disabled checkbox.
 */
package com.garvinix.hubcompanion.Adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garvinix.hubcompanion.Models.Error.ErrorDetail
import com.garvinix.hubcompanion.Models.Error.ErrorRecyclerViewModel
import com.garvinix.hubcompanion.R

import java.util.ArrayList

class ErrorDetailRecyclerViewAdapter(val list : MutableList<ErrorRecyclerViewModel>) :
    RecyclerView.Adapter<ErrorDetailRecyclerViewAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtBarcode: TextView?
        var txtErrorName: TextView?
        var chckBox: CheckBox?

        init {
            // The bind only sets the background and the checkbox's enabled state in some branches
            // and never resets them, so holders are kept out of reuse to stop one row's settings
            // showing up in another.
            setIsRecyclable(false)
            txtBarcode = itemView.findViewById(R.id.txtErrorDetailBarcode)
            txtErrorName = itemView.findViewById(R.id.txtErrorDetailText)
            chckBox = itemView.findViewById(R.id.chckErrorDetail)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.lst_error_detail_item,parent,false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val errorList = list[position]
        holder.txtErrorName?.text = errorList.errorModel.errorText
        holder.txtBarcode?.text = errorList.errorModel.barcodeName
        // This takes the model's checked state first; the SUCCESS and PENDING branches then force
        // it to true. It is set before the listener below is attached, so that listener does not
        // receive it.
        holder.chckBox?.isChecked = errorList.isChecked

        when(errorList.errorDetail){
            ErrorDetail.SUCCESS ->{
                holder.chckBox?.isEnabled = false
                holder.chckBox?.isChecked = true
                // The label replaces the error text set above.
                holder.txtErrorName?.text = "Successful"
            }
            ErrorDetail.WAITING ->{
                holder.itemView.setBackgroundColor(Color.BLUE)
                holder.chckBox?.isEnabled = false
            }
            ErrorDetail.PENDING ->{
                holder.chckBox?.isEnabled = false
                holder.chckBox?.isChecked = true
                holder.txtErrorName?.text = "Pending"
            }
            else ->{

            }
        }

        // Only ERROR rows store a toggle in the model, at the position from this bind. On other
        // rows the checkbox is disabled and a toggle is ignored.
        holder.chckBox?.setOnCheckedChangeListener { _, b ->
            when(errorList.errorDetail){
                ErrorDetail.ERROR -> {
                    list[position].isChecked = b
                }
                else -> {

                }
            }
        }
    }

    override fun getItemCount() = list.size
}
