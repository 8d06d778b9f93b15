/*
 * Shows a short, centered toast whose view is the ew_policy_toast layout, which must inflate to a
 * TextView or the cast fails.
 */
package com.ixtafen.policy.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.ixtafen.policy.R

internal object PolicyToast {
    fun showMessage(context: Context, @StringRes messageRes: Int) {
        // Inflated without a parent because the toast window hosts it.
        @SuppressLint("InflateParams")
        val view = LayoutInflater.from(context).inflate(R.layout.ew_policy_toast, null) as TextView
        view.setText(messageRes)
        val toast = Toast(context)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = view
        toast.show()
    }
}
