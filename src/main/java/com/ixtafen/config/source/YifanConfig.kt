/*
 * Serves config values from the SDKAgent online parameters on top of CachedConfigSource. Init
 * schedules loadParams on MainHandler with a 200 delay, then signals completion to the analytics
 * config, the remote SDK and finally the registered listeners, in that order.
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
import com.ralvodex.sdk.SDKAgent

class YifanConfig : CachedConfigSource() {
  override val name: String
    get() = "yifan_config_data"

  override fun init(application: Application, listener: ListenerSet<ParamsLoadedListener>) {
    super.init(application, listener)
    MainHandler.postDelayed2({
      loadParams()
      ConfigLogger.log("onParamsLoaded")
      EwAnalyticsSDK.config?.onComplete()
      EwConfigSDK.remoteSdk?.onComplete()
      listener.notifyListeners {
        onParamsLoaded()
      }
    }, 200)
  }

  override fun getItem(key: String): FallbackValue? {
    // Returns null when SDKAgent has no value for the key; otherwise the raw string is tagged
    // REMOTE.
    return SDKAgent.getOnlineParam(key)?.let { StringValue(EwAnalyticsSDK.ValueSource.REMOTE, it)  }
  }
}
