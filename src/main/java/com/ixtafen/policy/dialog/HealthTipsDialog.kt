/*
 * Builds a modal health-tips dialog whose two buttons each run an optional callback and then close
 * it. Key presses and outside touches are swallowed, and every show logs a popup event first.
 */
package com.ixtafen.policy.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.g.ActionCallback

class HealthTipsDialog private constructor(context: Context) : PolicyDialog(context), View.OnClickListener {

    companion object {
        /**
         * Set to true on the first show and never reset here, so it records whether the dialog has
         * ever appeared.
         */
        var isShownOnce: Boolean = false

        private fun onHealthTipsDialogShown(dialog: DialogInterface?) {
            isShownOnce = true
        }
    }

    private var listener: ActionCallback? = null

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.ew_policy_dialog_health_tips, null)
        // Both buttons share one handler, so either one runs the listener and then dismisses.
        root.findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        root.findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)

        setCanceledOnTouchOutside(false)
        // Returning true for every key also swallows Back, so the buttons or a dismiss call from
        // code are the only ways to close it.
        setOnKeyListener(::consumeKeyEvent)

        setContentLayout(root)
        setOnShowListener(HealthTipsDialog::onHealthTipsDialogShown)
    }

    private fun consumeKeyEvent(dialog: DialogInterface, keyCode: Int, event: KeyEvent) : Boolean = true

    override fun onClick(v: View?) {
        listener?.run()
        dismiss()
    }

    class Builder(context: Context) {
        /**
         * The dialog is created when the Builder is, so setListener called after build still
         * changes that same instance.
         */
        private val dialog = HealthTipsDialog(context)

        fun setListener(listener: ActionCallback): Builder {
            dialog.listener = listener
            return this
        }

        fun build(): HealthTipsDialog {
            return dialog
        }
    }

    override fun show() {
        // Logged on each show call, before the window appears.
        EwEventSDK.getEventPlatform().logEvent(context, "popup_window", mapOf("popup_id" to "non_gametime"))
        super.show()
    }
}
