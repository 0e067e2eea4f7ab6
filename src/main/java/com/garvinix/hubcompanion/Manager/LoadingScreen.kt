package com.garvinix.hubcompanion.Manager

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.TextView
import com.garvinix.hubcompanion.R

object LoadingScreen {

    var dialog: Dialog? = null

    /**
     * A null context throws here. A dialog already held is dismissed before it is replaced, so
     * hideLoading always reaches the one that is shown.
     */
    fun  displayLoadingWithText(context: Context?, text: String?, cancelable: Boolean) {
        hideLoading()
        dialog = Dialog(context!!)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.loading_dialog)
        val window: Window =dialog!!.getWindow()!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCancelable(cancelable)
        val loadingText = dialog!!.findViewById<TextView>(R.id.text)
        loadingText.text = text
        try {
            dialog!!.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Does nothing before the first display, and dismiss errors are ignored.
     */
    fun hideLoading() {
        try {
            if(dialog!=null)
                dialog!!.dismiss()
        } catch (e: Exception) {
        }
    }
}
