/*
 * Broadcast receiver that, when an intent's action passes the check against filterAction, re-reads
 * the active network, updates isNetworkConnected and notifies every network listener.
 */
package com.ixtafen.ads

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

import kotlin.text.m_2

private class NetworkChangeReceiver(private val filterAction: String,
                                    private val connectivityManager: ConnectivityManager) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or a null action is ignored.
        if (intent?.action != null && m_2.static_(intent.action, filterAction, false, 2, null)) {
            val info: NetworkInfo? = connectivityManager.activeNetworkInfo
            isNetworkConnected = info != null && info.isConnected
            networkCallbacks.forEach { it(isNetworkConnected) }
        }
    }
}
