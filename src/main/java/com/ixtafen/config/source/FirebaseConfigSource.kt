/*
 * Source backed by Firebase Remote Config. init sets the status to 1, starts a fetch with a
 * one-hour minimum interval and then activates the result. After activation, or after a failed
 * fetch, the params map is loaded, the status is set to 2 and the notification is posted to the
 * main thread. getItem reads straight from the Firebase instance, so it returns whatever is active
 * at call time.
 */
package com.ixtafen.config.source

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.firebase.FirebaseConfigValue
import com.ixtafen.config.listener.ParamsLoadedListener
import com.ixtafen.config.log.ConfigLogger
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.observers.ListenerSet
import com.ixtafen.remote_config.runtime.MainHandler
import com.ixtafen.remote_config.values.FallbackValue
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class FirebaseConfigSource : CachedConfigSource() {

    private fun onFetchSuccess(remoteConfig: FirebaseRemoteConfig, source: FirebaseConfigSource, listener: ListenerSet<ParamsLoadedListener>, v: Void?) {
        // Fetched values only become readable after activate; nothing happens if activate fails.
        remoteConfig.activate().addOnSuccessListener { done -> onActivated(source, listener, done) }
    }

    /**
     * The done flag is not checked, so readiness is reported even when activation brought nothing
     * new.
     */
    private fun onActivated(source: FirebaseConfigSource, listener: ListenerSet<ParamsLoadedListener>, done: Boolean) {
        source.loadParams()
        source.setStatus(2)
        ConfigLogger.log("initialize Firebase Remote Config Success!")
        // Listeners run on the main thread, after the status is already 2.
        MainHandler.post2 { notifyParamsLoaded(listener) }
    }

    private fun notifyParamsLoaded(listener: ListenerSet<ParamsLoadedListener>) {
        ConfigLogger.log("onParamsLoaded")
        // Order here: analytics hook first, then listeners, then the config SDK hook.
        EwAnalyticsSDK.config?.onComplete()
        listener.notifyListeners { onParamsLoaded() }
        EwConfigSDK.remoteSdk?.onComplete()
    }

    override fun init(application: Application, listener: ListenerSet<ParamsLoadedListener>) {
        super.init(application, listener)
        setStatus(1)
        ConfigLogger.log("initialize Firebase Remote Config")
        val builder = FirebaseRemoteConfigSettings.Builder()
        // 3600 s means a fetch within an hour of the last one may be served from Firebase's cache.
        builder.setMinimumFetchIntervalInSeconds(3600)
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // The settings call is asynchronous and is not awaited before the fetch starts.
        remoteConfig.setConfigSettingsAsync(builder.build())
        remoteConfig.fetch().addOnSuccessListener { v -> onFetchSuccess(remoteConfig, this, listener, v) }
            // A failed fetch keeps the values activated before and still reports the params.
            .addOnFailureListener { onActivated(this, listener, false) }
    }

    override fun getItem(key: String): FallbackValue? {
        // Firebase returns a value for any key, so this never yields null; a missing key gets
        // Firebase's static default.
        val value = FirebaseRemoteConfig.getInstance().getValue(key)
        return FirebaseConfigValue(value)
    }

    override val name: String
        get() = "firebase_config_data"
}
