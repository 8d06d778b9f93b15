package com.ixtafen.config.firebase

import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.values.FallbackValue
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

/**
 * Wraps a Firebase Remote Config parameter value as a [FallbackValue].
 */
class FirebaseConfigValue(proxy: FirebaseRemoteConfigValue) : FallbackValue() {
  private val proxy: FirebaseRemoteConfigValue = proxy

  /**
   * Returns the value as a double.
   */
  override fun readDouble(): Double {
    return proxy.asDouble()
  }

  /**
   * Returns the value as a string.
   */
  override fun readString(): String {
    return proxy.asString()
  }

  /**
   * Returns the value as a Boolean.
   */
  override fun readBoolean(): Boolean {
    return proxy.asBoolean()
  }

  override fun readSource(): EwAnalyticsSDK.ValueSource {
    // Any source constant not listed here is reported as LOCAL, the same as a Firebase default
    // value.
    return when (proxy.source) {
      FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> EwAnalyticsSDK.ValueSource.REMOTE
      FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> EwAnalyticsSDK.ValueSource.LOCAL
      FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> EwAnalyticsSDK.ValueSource.STATIC
      else -> EwAnalyticsSDK.ValueSource.LOCAL
    }
  }

  override fun readInt(): Int {
    // Reads as Long and then truncates, so values outside the Int range wrap instead of failing.
    return proxy.asLong().toInt()
  }

  override fun readFloat(): Float {
    // Goes through Double, so precision beyond Float is lost silently.
    return proxy.asDouble().toFloat()
  }

  override fun readLong(): Long {
    return proxy.asLong()
  }
}
