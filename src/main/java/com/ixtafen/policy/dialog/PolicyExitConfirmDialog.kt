/*
 * Builds a modal exit-confirmation dialog whose texts are picked by channel. Its button clicks go
 * to a caller listener that decides whether to close. The Builder sets the channel and the
 * listener, and build inflates the layout, so the texts reflect the channel set at that point. Key
 * presses and outside touches are swallowed.
 */
package com.ixtafen.policy.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.g.OnViewClickListener

class PolicyExitConfirmDialog private constructor(context: Context) : PolicyDialog(context), View.OnClickListener {

    /**
     * Defaults to the SDK region when the dialog is built, and setChannel can replace it before
     * build.
     */
    private var channel: Int = EwPolicySDK.getRegion()
    private var clickListener: OnViewClickListener? = null

    private fun inflateViews() {
        val root = LayoutInflater.from(context).inflate(R.layout.ew_policy_dialog_policy_exit_confirm, null)

        // Only channel 1 picks the first string set. Any other value, for example 0 or 2, picks
        // the _gp variants.
        val isChina = channel == 1

        root.findViewById<TextView>(R.id.ew_exit_confirm_title)?.setText(
            if (isChina) R.string.ew_policy_exit_policy_confirm_title
            else R.string.ew_policy_exit_policy_confirm_title_gp
        )
        root.findViewById<TextView>(R.id.ew_exit_confirm_desc)?.setText(
            if (isChina) R.string.ew_policy_exit_policy_confirm_msg
            else R.string.ew_policy_exit_policy_confirm_msg_gp
        )
        root.findViewById<TextView>(R.id.ew_policy_back)?.setText(
            if (isChina) R.string.ew_policy_back
            else R.string.ew_policy_back_gp
        )
        root.findViewById<TextView>(R.id.ew_policy_exit)?.setText(
            if (isChina) R.string.ew_policy_exit_game
            else R.string.ew_policy_exit_game_gp
        )

        // Both buttons go to one handler, and the listener tells them apart by view.
        root.findViewById<View>(R.id.ew_policy_back)?.setOnClickListener(this)
        root.findViewById<View>(R.id.ew_policy_exit)?.setOnClickListener(this)

        setCanceledOnTouchOutside(false)
        setOnKeyListener(::consumeKeyEvent)

        setContentLayout(root)
    }

    private fun consumeKeyEvent(dialog: DialogInterface, keyCode: Int, event: KeyEvent) : Boolean = true

    override fun onClick(v: View?) {
        // With no listener a click does nothing, and because keys and outside touches are
        // swallowed the dialog stays open.
        val linstener = clickListener ?: return
        // The listener returns true to close the dialog, or false to keep it showing.
        if (linstener.onClick(v)) {
            dismiss()
        }
    }

    class Builder(context: Context) {
        private val dialog = PolicyExitConfirmDialog(context)

        fun setChannel(channel: Int) : Builder {
            dialog.channel = channel
            return this
        }

        fun setClickListener(clickListener: OnViewClickListener): Builder {
            dialog.clickListener = clickListener
            return this
        }

        fun build(): PolicyExitConfirmDialog {
            // Inflating here is what makes setChannel take effect; each build call inflates and
            // sets a fresh layout.
            dialog.inflateViews()
            return dialog
        }

    }
}
