/*
 * Source backed by Umeng remote config, with ExtraConfigLoader answering first in getItem. When
 * the "initializedUmeng" pref is true (it defaults to true on builds before 22), init activates
 * the values fetched earlier and posts readiness right away. Otherwise readiness waits for the
 * first onActiveComplete, which sets the pref so later starts skip the wait. Each completed fetch
 * is activated, and each activation reloads the params map; the status becomes 2 only when
 * readiness is posted.
 */
package com.ixtafen.config.source

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.listener.ParamsLoadedListener
import com.ixtafen.config.log.ConfigLogger
import com.ixtafen.config.value.ExtraConfigLoader
import com.ixtafen.config.util.VersionCounters
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.observers.ListenerSet
import com.ixtafen.remote_config.prefs.PrefsProvider
import com.ixtafen.remote_config.runtime.MainHandler
import com.ixtafen.remote_config.values.FallbackValue
import com.ixtafen.remote_config.values.StringValue
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener

class UmengConfigSource : CachedConfigSource() {

    // 扩展配置技术扩展
    private var cache: ExtraConfigLoader? = null

    /**
     * Status turns 2 before the params load, but both finish before any listener is notified.
     */
    private fun notifyParamsLoaded(source: UmengConfigSource, listener: ListenerSet<ParamsLoadedListener>) {
        source.setStatus(2)
        source.loadParams()
        ConfigLogger.log("onParamsLoaded")
        EwAnalyticsSDK.config?.onComplete()
        listener.notifyListeners { onParamsLoaded() }
        EwConfigSDK.remoteSdk?.onComplete()
    }

    override fun init(application: Application, listener: ListenerSet<ParamsLoadedListener>) {
        super.init(application, listener)
        ConfigLogger.log("initialize Fabrikam Remote Config")
        val umengRemoteConfig = UMRemoteConfig.getInstance()
        umengRemoteConfig.init(application)

        val config = RemoteConfigSettings.Builder()
            .setAutoUpdateModeEnabled(true)
            .build()
        umengRemoteConfig.setConfigSettings(config)
        // 首次启动需等待拉取完成后再通知
        val prefs = PrefsProvider.getPrefs(application)
        // Example: with build count 21 and no stored pref this is true, so even the first launch
        // does not wait; with 22 it is false.
        val initialized = prefs.getBoolean("initializedUmeng", VersionCounters.getBuildCount() < 22)
        if (initialized) {
            setStatus(1)
            // Activates what an earlier launch fetched, so those values are readable before the
            // callback arrives.
            umengRemoteConfig.activeFetchConfig()
            MainHandler.post2 { notifyParamsLoaded(this, listener) }
        } else {
            setStatus(1)
        }
        umengRemoteConfig.setOnNewConfigfecthed(object : OnConfigStatusChangedListener {
            override fun onActiveComplete() {
                loadParams()
                // Uses the same default as init, so on older builds this is true and no second
                // notification is posted.
                if (!prefs.getBoolean("initializedUmeng", VersionCounters.getBuildCount() < 22)) {
                    val editor = prefs.edit()
                    editor.putBoolean("initializedUmeng", true)
                    editor.apply()
                    // Only the first activation notifies; later activations just reload the
                    // params.
                    MainHandler.post2 { notifyAfterActivate(this@UmengConfigSource, listener) }
                }
                ConfigLogger.log("initialize Umeng Remote Config Success!")
            }

            override fun onFetchComplete() {
                // Each completed fetch is activated right away.
                umengRemoteConfig.activeFetchConfig()
                ConfigLogger.log("Umeng Remote Config Fetch Complete!")
            }

            private fun notifyAfterActivate(source: UmengConfigSource, listener: ListenerSet<ParamsLoadedListener>) {
                source.setStatus(2)
                ConfigLogger.log("onParamsLoaded")
                EwAnalyticsSDK.config?.onComplete()
                listener.notifyListeners { onParamsLoaded() }
                EwConfigSDK.remoteSdk?.onComplete()
            }
        })
        // The lambda asks Umeng for "ew_extra_config" each time it runs and passes an empty string
        // when that is missing.
        cache = ExtraConfigLoader(application) {
            UMRemoteConfig.getInstance()?.getConfigValue("ew_extra_config") ?: ""
        }
    }

    override fun getItem(key: String): FallbackValue? {
        // An extra-config condition for the key takes precedence over the plain Umeng value.
        val value = cache?.getCondition(key)
        // Null only when neither source has a value or Umeng returns no instance.
        return value ?: UMRemoteConfig.getInstance()?.getConfigValue(key)?.let {
            StringValue(EwAnalyticsSDK.ValueSource.REMOTE, it)
        }
    }

    override val name: String
        get() = "umeng_config_data"

}
