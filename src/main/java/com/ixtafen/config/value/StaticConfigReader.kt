/*
 * Config reader with no local cache. Each fetch takes the debug override, else a non-blank source
 * item, else the default wrapped as STATIC. It announces that value to every listener, then hands
 * it to the source as a first read.
 */
package com.ixtafen.config.value

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.log.ConfigLogger
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.values.ConfigValue
import com.ixtafen.remote_config.values.StringValue

internal class StaticConfigReader(mode: Int) : ConfigReader(mode) {

    override fun fetch(key: String, defaultValue: String?): ConfigValue {
        var value = getDebugOverride(key)
        if (value == null) {
            value = source.getItem(key)?.takeIf { it.asString().isNotBlank() }
            if (value == null) {
                value = StringValue(EwAnalyticsSDK.ValueSource.STATIC, defaultValue)
            }
        }

        val logger = ConfigLogger
        if (logger.isEnabled()) {
            val sourceText = when (value.getSource()) {
                EwAnalyticsSDK.ValueSource.STATIC -> "source:static"
                EwAnalyticsSDK.ValueSource.LOCAL -> "source:local"
                EwAnalyticsSDK.ValueSource.REMOTE -> "source:remote"
            }
            logger.log("getValue", "[$key:${value.asString()}]", sourceText)
        }
        // Listeners are notified on every call and no chained replacement is taken; valueSource
        // reads REMOTE for EwAnalyticsSDK.config and LOCAL for the rest.
        value.overridden = true
        value.valueSource = EwAnalyticsSDK.ValueSource.REMOTE
        EwAnalyticsSDK.config?.onValue(key, value)
        value.valueSource = EwAnalyticsSDK.ValueSource.LOCAL
        EwConfigSDK.params?.onValueSet(key, value)
        EwConfigSDK.remoteSdk?.onValue(key, value)
        value.overridden = false
        source.putValue(key, value, true)
        return value
    }
}
