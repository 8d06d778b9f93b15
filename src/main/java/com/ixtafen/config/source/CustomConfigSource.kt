/*
 * Source whose values come from the online params of EwConfigSDK.remoteConfig, each wrapped as a
 * remote string. init schedules one readiness callback, which loads the params map, sets the
 * status to 2, completes both SDK hooks and then notifies the listeners.
 */
package com.ixtafen.config.source

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.listener.ParamsLoadedListener
import com.ixtafen.config.log.ConfigLogger
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.observers.ListenerSet
import com.ixtafen.remote_config.runtime.MainHandler
import com.ixtafen.remote_config.values.FallbackValue
import com.ixtafen.remote_config.values.StringValue

class CustomConfigSource : CachedConfigSource() {

    private fun notifyParamsLoaded(source: CustomConfigSource, listener: ListenerSet<ParamsLoadedListener>) {
        // Params are loaded before the status turns 2, so listeners see the parsed map.
        source.loadParams()
        source.setStatus(2)
        ConfigLogger.log("onParamsLoaded")
        EwAnalyticsSDK.config?.onComplete()
        EwConfigSDK.remoteSdk?.onComplete()
        listener.notifyListeners { onParamsLoaded() }
    }

    override fun init(application: Application, listener: ListenerSet<ParamsLoadedListener>) {
        super.init(application, listener)
        val onParamsLoaded = Runnable { notifyParamsLoaded(this, listener) }
        // Readiness is reported after a fixed 200 ms on the main thread, with no fetch; the status
        // becomes 2 then.
        MainHandler.postDelayed2(onParamsLoaded, 200)
    }

    override fun getItem(key: String): FallbackValue? {
        // Null when there is no remoteConfig or it has no value for the key.
        val configValue = EwConfigSDK.remoteConfig?.getOnlineParam(key) ?: return null
        // Tagged REMOTE whatever remoteConfig's own source for the string was.
        return StringValue(EwAnalyticsSDK.ValueSource.REMOTE, configValue)
    }

    override val name: String
        get() = "custom_config_data"
}
