/*
 * Checks network availability through PolicyHttpUtil and, only when offline, shows a
 * NetworkErrorDialog: the stored dialog if present, plus a new one built from a configuration
 * lambda.
 */
package com.ixtafen.policy.f

import android.content.Context
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.util.PolicyHttpUtil

internal class PolicyDialogHelper(private val context: Context) {

    companion object {
        private var accepted = false

        fun setAccepted(value: Boolean) {
            accepted = value
        }
    }

    /**
     * Applied to a fresh NetworkErrorDialog.Builder on every showDialog call; when null, no new
     * dialog is built.
     */
    private var builder: ((NetworkErrorDialog.Builder) -> Unit)? = null
    private var dialog: NetworkErrorDialog? = null

    private fun showDialog() {
        dialog?.show()
        builder?.let {
            val builder = NetworkErrorDialog.Builder(context)
            it(builder)
            val newDialog = builder.build()
            if (!newDialog.isShowing) {
                newDialog.show()
            }
        }
    }


    /**
     * Returns the network state itself, so false means offline; showing a dialog never changes the
     * result.
     */
    fun checkPolicy(): Boolean {
        val hasNetwork = PolicyHttpUtil.isNetworkAvailable(context)
        if (!hasNetwork) {
            showDialog()
        }
        return hasNetwork
    }
}
