/*
 * Shows a network-error dialog with two choices: a reject button, and a button that opens system
 * settings and then reports accept. Both choices dismiss the dialog. The companion flag tracks
 * visibility through the show and dismiss callbacks. The Builder can show the dialog directly or
 * only when no policy is cached.
 */
package com.ixtafen.policy.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.g.PolicyCallback

class NetworkErrorDialog private constructor(context: Context) : PolicyDialog(context), View.OnClickListener {

    companion object {
        /**
         * True from show until dismiss, so it reflects whether the dialog is currently on screen.
         */
        private var isShownOnce: Boolean = false

        private fun onShown(dialog: NetworkErrorDialog, d: DialogInterface?) {
            dialog.showListener?.onShow(d)
            isShownOnce = true
        }

        /**
         * Cancel also ends in dismiss, so this flag resets even when neither button was pressed.
         */
        private fun onDismissed(dialog: NetworkErrorDialog, d: DialogInterface?) {
            dialog.dismissListener?.onDismiss(d)
            isShownOnce = false
        }
    }

    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var showListener: DialogInterface.OnShowListener? = null

    private var listener: PolicyCallback? = null

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.ew_policy_dialog_network_error, null)
        root.findViewById<View?>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        root.findViewById<View?>(R.id.ew_policy_goto_setting)?.setOnClickListener(this)

        setContentLayout(root)
        // These internal callbacks forward to the private show and dismiss listener fields before
        // updating the flag.
        setOnShowListener { d -> onShown(this, d)  }
        setOnDismissListener { d -> onDismissed(this, d) }
    }

    override fun onClick(v: View?) {
        // Any view other than the two buttons skips the callback but still reaches the dismiss
        // below.
        when (v?.id) {
            R.id.ew_policy_i_know -> listener?.onReject()
            R.id.ew_policy_goto_setting -> {
                EwEventSDK.getEventPlatform().logEvent(context, "button_click", mapOf("button_id" to "goto_setting"))
                // The settings screen is started before onAccept, and the dialog then closes.
                context.startActivity(Intent(Settings.ACTION_SETTINGS))
                listener?.onAccept()
            }
        }
        dismiss()
    }

    class Builder(context: Context) {

        private val dialog = NetworkErrorDialog(context)

        fun build(): NetworkErrorDialog {
            return dialog
        }

        fun show() {
            build().let{
                it.show()
            }

        }

        /**
         * The result means "policy was cached", not "dialog shown": with a cache it returns true
         * and shows nothing, otherwise it shows the dialog and returns false.
         */
        fun showIfAllowed(): Boolean {
            val cache = EwPolicySDK.hasCachedPolicy(dialog.context)
            if (cache) {
                return true
            }

            show()
            return false
        }
    }

    override fun show() {
        EwEventSDK.getEventPlatform().logEvent(context, "popup_window", mapOf("popup_id" to "networkError") )
        super.show()
    }

}
