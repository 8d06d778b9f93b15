package com.ixtafen.policy.util

import android.content.ActivityNotFoundException
import android.text.style.URLSpan
import android.view.View

/**
 * Opens the link like URLSpan, but a link that no activity handles is ignored instead of crashing.
 */
internal class SafeURLSpan(url: String) : URLSpan(url) {
    override fun onClick(widget: View) {
        try {
            super.onClick(widget)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
