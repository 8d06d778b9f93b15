/*
 * Implements AdProvider by starting Firebase Remote Config: init sets a one-hour minimum fetch
 * interval and then fetches and activates. A failed fetch posts another attempt ten seconds later
 * on the main-thread handler, and this repeats until one succeeds. Success needs no further step
 * here.
 */
package com.zaldelia.lib.ixtafen.remote

import android.os.Handler
import android.os.Looper

import com.ixtafen.nativead.AdProvider
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

class RemoteConfigManager : AdProvider {

    private var remoteConfig: FirebaseRemoteConfig? = null
    private var started = false
    private val retryHandler = Handler(Looper.getMainLooper())

    override fun init() {
        remoteConfig = Firebase.remoteConfig

        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 3600 // at most one fetch per hour
        }
        // The settings task is not awaited, so the fetch starts without waiting for it.
        remoteConfig!!.setConfigSettingsAsync(configSettings)

        fetchConfig()
        started = true
    }

    private fun fetchConfig() {
        // remoteConfig is set only in init, so this needs init to run first.
        remoteConfig!!.fetchAndActivate()
            .addOnCompleteListener { task ->
                onFetchComplete(task)
            }
    }

    private fun onFetchComplete(task: Task<Boolean>) {
        if (!task.isSuccessful) {
            retryHandler.postDelayed({ retryFetch() }, 10_000L)
        }
    }

    private fun retryFetch() {
        fetchConfig()
    }

}
