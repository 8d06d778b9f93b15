/*
 * Debug log channel for event tracking whose tag is eventName, force-enabled at init from the
 * debug.ewanalytics.event.log system property.
 */
package com.ixtafen.event.config

import com.ixtafen.remote_config.logging.DebugLog

internal object EventLogConfig : DebugLog() {
  override fun getTag(): String = eventName

  private var eventName = "EwAnalyticsLog-Event"

  init {
    setForceEnabled(readSystemProperty("debug.ewanalytics.event.log"))
  }
}
