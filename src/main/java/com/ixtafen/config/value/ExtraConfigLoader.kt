/*
 * Holds per-key condition values parsed from an extra JSON config and keeps them in step with the
 * text that keyProvider returns. The constructor loads the stored random map and parses the
 * persisted extra text on a background thread. getCondition reloads from keyProvider on each call.
 * Both paths lock on the instance, and each successful parse stores the random map again and fills
 * conditionMap with REMOTE values.
 */
package com.ixtafen.config.value

import android.app.Application
import com.ixtafen.config.util.ConfigParser
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.prefs.PrefsProvider
import com.ixtafen.remote_config.prefs.PrefsReader
import com.ixtafen.remote_config.runtime.BuildInfo
import com.ixtafen.remote_config.values.FallbackValue
import com.ixtafen.remote_config.values.StringValue
import org.json.JSONObject

internal class ExtraConfigLoader(
    application: Application,
    private val keyProvider: () -> String
) {
    private val prefs: PrefsReader = PrefsProvider.getPrefs(application)
    private val randomMapJson: JSONObject
    private val conditionMap = HashMap<String, FallbackValue>()
    /**
     * Last extra text handled; an equal result from keyProvider skips re-parsing.
     */
    private var lastExtra = ""

    init {
        BuildInfo.init(application)
        val randomMapText = prefs.getString("conditionRandomMap", "{}")
        randomMapJson = try {
            JSONObject(randomMapText)
        } catch (e: Exception) {
            JSONObject()
        }

        Thread {
            synchronized(this@ExtraConfigLoader) {
                parseExtra()
            }
        }.start()
    }

    private fun parseExtra() {
        // If getCondition already took a non-empty text from keyProvider, the stored copy is not
        // parsed over it.
        if (lastExtra.isNotEmpty()) return
        val extra = prefs.getString("extra_config", "")
        lastExtra = extra
        if (extra.isEmpty()) return

        try {
            val parsed = JSONObject(extra)
            // The random map is handed to the parser and written back only after a non-null
            // result.
            val collected = ConfigParser.parseConfigs(parsed, randomMapJson)
            if (collected != null) {
                val editor = prefs.edit()
                editor.putString("conditionRandomMap", randomMapJson.toString())
                editor.apply()
                for ((key, valueList) in collected) {
                    conditionMap[key] = StringValue(EwAnalyticsSDK.ValueSource.REMOTE, valueList)
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun reloadExtra() {
        val extra = keyProvider()
        if (lastExtra == extra) return

        lastExtra = extra
        val editor = prefs.edit()
        editor.putString("extra_config", lastExtra)
        // The map is cleared when the new text is empty, not valid JSON or yields no result, so
        // old conditions do not outlive a changed extra.
        var shouldClear = true
        if (lastExtra.isNotEmpty()) {
            try {
                val parsed = JSONObject(extra)
                val collected = ConfigParser.parseConfigs(parsed, randomMapJson)
                if (collected != null) {
                    editor.putString("conditionRandomMap", randomMapJson.toString())
                    shouldClear = false
                    try {
                        conditionMap.clear()
                        for ((key, valueList) in collected) {
                            conditionMap[key] = StringValue(EwAnalyticsSDK.ValueSource.REMOTE, valueList)
                        }
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {
            }
        }
        if (shouldClear) {
            conditionMap.clear()
        }
        // extra_config is stored with the new text whether or not parsing succeeded.
        editor.apply()
    }

    /**
     * Each lookup first compares keyProvider's text with the last one, so a changed extra takes
     * effect on the next call.
     */
    fun getCondition(key: String): FallbackValue? {
        synchronized(this) {
            reloadExtra()
            return conditionMap[key]
        }
    }
}
