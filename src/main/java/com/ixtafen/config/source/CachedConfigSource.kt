/*
 * Base for sources that keep a map of per-key params, parsed from the JSON in the source's own
 * "params_config" item, with a debug override taking precedence. loadParams fills the map, and
 * putValue then uses it to report a bound key's remote value as a user property. getBoolean
 * answers from the same map with the param's changeValue.
 */
package com.ixtafen.config.source

import com.ixtafen.config.model.Param
import com.ixtafen.config.value.ConfigReader
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.values.ConfigValue
import org.json.JSONObject

abstract class CachedConfigSource : ConfigSourceBase() {

    /**
     * Filled only by loadParams and never cleared, so entries dropped from a later config stay in
     * place.
     */
    private val values = HashMap<String, Param>()

    override fun putValue(key: String, value: ConfigValue, force: Boolean) {
        if (value.getSource() != EwAnalyticsSDK.ValueSource.REMOTE) return
        val param = values[key]
        val bindKey = param?.bindProperty ?: return
        // A param bound to its own key is skipped.
        if (bindKey == key) return
        val bindValue = ConfigReader.getDebugOverride(bindKey) ?: getItem(bindKey)
        val remoteValue = bindValue?.asString() ?: return
        // Empty strings are never reported; when bindOnlyFirst is set, only a forced put reports.
        if (remoteValue.isNotEmpty() && (force || !param.bindOnlyFirst)) {
            logUserProperty(bindKey, remoteValue)
        }
    }

    override fun getBoolean(key: String): Boolean? = values[key]?.changeValue

    protected fun loadParams() {
        val value = ConfigReader.getDebugOverride("params_config") ?: getItem("params_config")
        val paramsConfig = value?.asString() ?: return
        if (paramsConfig.isEmpty()) return
        val json = try {
            JSONObject(paramsConfig)
        } catch (e: Exception) {
            // Malformed JSON leaves the earlier map untouched.
            return
        }
        val keys = json.keys()
        while (keys.hasNext()) {
            val key: String = keys.next()
            // Entries whose value is not a JSON object are skipped.
            val obj = json.optJSONObject(key) ?: continue
            values[key] = Param.parse(obj)
        }
    }

}
