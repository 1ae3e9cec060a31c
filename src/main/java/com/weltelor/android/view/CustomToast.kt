/*
 * Shows a short toast for each call, inflated from layout_sign_success with the text put in its
 * custom_toast TextView, centred with no offset.
 */
package com.weltelor.android.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.weltelor.android.R

/**
 * A toast with the app's own layout, centred on the screen.
 */
object CustomToast {

    fun showToast(context: Context, text: String) {
        val toast = Toast(context)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        // Inflating with a null parent skips the root's layout parameters.
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_sign_success, null)
        rootView.findViewById<TextView>(R.id.custom_toast).text = text
        toast.view = rootView
        toast.show()
    }
}
