/*
 * Base for config readers: picks a config source from a mode number and turns the value from a
 * subclass's fetch into typed results with defaults. The mode is fixed at construction, and the
 * source is built from it. Debug overrides come from system properties and are shared by all
 * readers through the companion.
 */
package com.ixtafen.config.value

import com.ixtafen.config.source.ConfigSourceBase
import com.ixtafen.config.source.CustomConfigSource
import com.ixtafen.config.source.EmptyConfigSource
import com.ixtafen.config.source.FirebaseConfigSource
import com.ixtafen.config.source.JsonFileConfigSource
import com.ixtafen.config.source.UmengConfigSource
import com.ixtafen.config.source.YifanConfig
import com.ixtafen.config.util.SdkDetector
import com.ixtafen.config.util.SystemPropertyReader
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.values.ConfigValue
import com.ixtafen.remote_config.values.FallbackValue
import com.ixtafen.remote_config.values.StringValue

internal abstract class ConfigReader(requestedMode: Int) {

    // a mode whose SDK is not present falls back to the empty source
    val mode: Int = if (
        when (requestedMode) {
            1 -> !SdkDetector.isFirebaseAvailable
            2 -> !SdkDetector.isUmengAvailable
            3 -> !SdkDetector.isYifanAvailable
            else -> false
        }
    ) {
        // Example: requestedMode 2 without Umeng gives mode 6, which the selection below maps to
        // EmptyConfigSource; modes 4 and 5 are kept as requested.
        6
    } else {
        requestedMode
    }

    protected val source: ConfigSourceBase = when (mode) {
        1 -> FirebaseConfigSource()
        2 -> UmengConfigSource()
        3 -> YifanConfig()
        4 -> CustomConfigSource()
        5 -> JsonFileConfigSource()
        else -> EmptyConfigSource()
    }

    val version: Int get() = source.getStatus()

    abstract fun fetch(key: String, defaultValue: String?): ConfigValue

    /**
     * fetch gets the default as text. A STATIC result returns the typed def unchanged, so it is
     * never parsed back, and a getter that throws also yields def.
     */
    private fun <T> readValue(key: String, def: T, getter: (ConfigValue) -> T): T {
        val value = fetch(key, def.toString())
        if (value.getSource() === EwAnalyticsSDK.ValueSource.STATIC) {
            return def
        }
        return try {
            getter(value)
        } catch (e: Exception) {
            def
        }
    }

    fun getFloat(key: String, def: Float): Float = readValue(key, def, FloatGetter)
    fun getString(key: String, def: String): String = readValue(key, def, StringGetter)
    fun getInt(key: String, def: Int): Int = readValue(key, def, IntGetter)
    fun getLong(key: String, def: Long): Long = readValue(key, def, LongGetter)
    fun getBoolean(key: String, def: Boolean): Boolean = readValue(key, def, BooleanGetter)
    fun getDouble(key: String, def: Double): Double = readValue(key, def, DoubleGetter)

    companion object DebugOverride {
        // Read once when the companion is initialised; per-key overrides are only looked up while
        // this is true.
        private var debugEnabled = SystemPropertyReader.getBoolean("debug.ewanalytics.config")

        fun getDebugOverride(key: String): FallbackValue? {
            if (!debugEnabled) return null
            // A blank or missing per-key property means no override for that key.
            val overrideValue = SystemPropertyReader.readSystemProperty("debug.ewanalytics.config.$key")
                ?.takeIf { it.isNotBlank() }
                ?: return null
            // Overrides are tagged REMOTE, so CachedConfigReader handles them like freshly fetched
            // remote values.
            return StringValue(EwAnalyticsSDK.ValueSource.REMOTE, overrideValue)
        }
    }
}
