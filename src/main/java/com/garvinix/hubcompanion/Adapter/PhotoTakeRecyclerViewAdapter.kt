package com.garvinix.hubcompanion.Adapter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.garvinix.hubcompanion.Models.Photo.PhotoAdapterModel
import com.garvinix.hubcompanion.R

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

import java.util.ArrayList

class PhotoTakeRecyclerViewAdapter(val List : ArrayList<PhotoAdapterModel>) : RecyclerView.Adapter<PhotoTakeRecyclerViewAdapter.ViewHolder>() {
    class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        var imgPhoto : ImageView? = itemView.findViewById(R.id.imgPhoto)
        var imgRemovePhoto : ImageView? = itemView.findViewById(R.id.imgRemovePhoto)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.photo_lst_item,parent,false))
    }

    /**
     * Returns null when the file cannot be opened.
     */
    fun decodeFile(f: File): Bitmap? {
        try {
            //Decode image size
            val options = BitmapFactory.Options()
            // This first pass reads only the width and height and builds no bitmap.
            options.inJustDecodeBounds = true
            FileInputStream(f).use { BitmapFactory.decodeStream(it, null, options) }
            // Double the sample size while both halved sides stay at least 70 pixels
            var scale = 1
            // For a 1000x800 photo the scale grows 1, 2, 4, 8 and stops because 1000/8/2 = 62 is
            // under 70, so the image decodes at about 125x100.
            while (options.outWidth / scale / 2 >= 70 && options.outHeight / scale / 2 >= 70) {
                scale *= 2
            }
            val sampleOptions = BitmapFactory.Options()
            // The scale is always a power of two.
            sampleOptions.inSampleSize = scale
            return FileInputStream(f).use { BitmapFactory.decodeStream(it, null, sampleOptions) }
        } catch (e: FileNotFoundException) {
            return null
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = List[position]
        var file = File(model.getFilepath())

        holder.imgPhoto?.setImageBitmap(decodeFile(file))
        holder.imgRemovePhoto?.setOnClickListener{
            // The model object is removed rather than the index, so the right photo leaves the
            // list, and the row is reported where it stands now, not where it was bound.
            List.remove(model)
            notifyItemRemoved(holder.bindingAdapterPosition)
        }
    }

    override fun getItemCount() = List.size
}
