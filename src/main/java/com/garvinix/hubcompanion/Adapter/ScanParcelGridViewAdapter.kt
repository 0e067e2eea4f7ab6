/*
 * Supplies grid cells for a list of ScanParcelGridModel entries, one cell per entry, and fills
 * each cell's title and description from the entry at that position. getView looks up the system
 * inflater on its first call only and inflates gridview_scanparcel only when no recycled view is
 * passed in.
 */
package com.garvinix.hubcompanion.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.garvinix.hubcompanion.Models.ScanParcel.ScanParcelGridModel
import com.garvinix.hubcompanion.R

class ScanParcelGridViewAdapter(private val parcelList: List<ScanParcelGridModel>, private val context: Context) : BaseAdapter(){
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var icon: TextView
    private var layoutInflater: LayoutInflater? = null

    override fun getCount(): Int {
        return parcelList.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        // The inflater is fetched from the context once and kept for every later cell.
        if (layoutInflater == null) {
            layoutInflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
        if (convertView == null) {
            convertView = layoutInflater!!.inflate(R.layout.gridview_scanparcel, null)
        }
        // These lookups run on each call, so the fields only ever hold the views of the most
        // recently bound cell.
        title = convertView!!.findViewById(R.id.txt_tittle)
        description = convertView.findViewById(R.id.txt_description)
        icon = convertView.findViewById(R.id.txt_icon)

        title.text = parcelList[position].title
        description.text = parcelList[position].description
        return convertView
    }
}
