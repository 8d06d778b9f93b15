/*
 * Base dialog that applies the PolicyDialog style and sets a content view of fixed width and
 * wrap-content height, for subclasses to use.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.ixtafen.policy.R

open class PolicyDialog(context: Context) : Dialog(context, R.style.PolicyDialog) {

        fun setContentLayout(root: View) {
            // The width comes from a dimension resource in pixels, and the height follows the
            // content.
            setContentView(root, ViewGroup.LayoutParams(context.resources.getDimensionPixelSize(R.dimen.ew_policy_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT))
        }

}
