/*
 * Debug logger for the config code, with its own tag and force-enabled when the named system
 * property is set.
 */
package com.ixtafen.config.log

import com.ixtafen.remote_config.logging.DebugLog

object ConfigLogger : DebugLog() {
    override fun getTag(): String = "EwAnalyticsLog-Config"

    init {
        setForceEnabled(readSystemProperty("debug.ewanalytics.config.log"))
    }
}
