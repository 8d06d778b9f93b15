/*
 * Click listener for a nullable View that returns a Boolean result.
 */
package com.ixtafen.policy.g

import android.view.View

interface OnViewClickListener {
    fun onClick(v: View?): Boolean
}
