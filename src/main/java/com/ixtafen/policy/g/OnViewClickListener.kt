package com.ixtafen.policy.g

import android.view.View

/**
 * The Boolean result lets a listener report whether it handled the click.
 */
internal interface OnViewClickListener {
    fun onClick(v: View): Boolean
}
