/*
 * Serves typed configuration values by delegating each lookup to ConfigManager with a
 * caller-supplied or default fallback, and decodes JSON stored under a key into any reified type
 * using the shared Gson from GsonHolder. The JSON helpers resolve generic types through anonymous
 * TypeToken subclasses and turn parse exceptions into null rather than propagating them.
 */
package com.ixtafen.easy

import androidx.annotation.Keep
import com.ixtafen.lib.config.ConfigManager
import com.ixtafen.lib.core.util.GsonHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

@Keep
object SDKEasyParameter {

    @JvmStatic
    @Keep
    fun getString(key: String, defaultValue: String?): String? {
        return ConfigManager.getString(key, defaultValue)
    }

    @JvmStatic
    @Keep
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return ConfigManager.getBoolean(key, defaultValue)
    }

    @JvmStatic
    @Keep
    fun getFloat(key: String, defaultValue: Float = 0f): Float {
        return ConfigManager.getFloat(key, defaultValue)
    }

    @JvmStatic
    @Keep
    fun getInt(key: String, defaultValue: Int = 0): Int {
        return ConfigManager.getInt(key, defaultValue)
    }

    @JvmStatic
    @Keep
    fun getLong(key: String, defaultValue: Long = 0L): Long {
        return ConfigManager.getLong(key, defaultValue)
    }

    @JvmStatic
    @Keep
    internal inline fun <reified T> fromJson(key: String): T? {
        return SDKEasyParameter.getString(key, null)?.let {
            val gson = GsonHolder.getGson()
            try {
                // The anonymous TypeToken subclass keeps the full generic type of T, e.g.
                // List<String> rather than raw List, which a plain Class argument would lose.
                gson.fromJson<T>(it, object : TypeToken<T>() {}.type)
            } catch (e: Exception) {
                null
            }
        }
    }

    @JvmStatic
    @Keep
    internal inline fun <reified T> Gson.fromJson(s: String?): T? {
        return try {
            // This resolves to Gson's own fromJson(String, Type) member, since members win over
            // extensions, so it does not recurse.
            fromJson(s, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    @Keep
    internal inline fun <reified T> genericType(): Type {
        // Gives callers a Type for T with its type arguments intact, for Gson calls needing an
        // explicit Type.
        return object : TypeToken<T>() {}.type
    }

    private fun valueOf(string: String, defaultValue: Float = 0f): Float {
        var value = defaultValue
        try {
            value = string.toFloat()
        } catch (ignored: Exception) {
        }
        return value
    }

    private fun valueOf(string: String, defaultValue: Int = 0): Int {
        var value = defaultValue
        try {
            value = string.toInt()
        } catch (ignored: Exception) {
        }
        return value
    }

    private fun valueOf(string: String, defaultValue: Long = 0): Long {
        var value = defaultValue
        try {
            value = string.toLong()
        } catch (ignored: Exception) {
        }
        return value
    }

    private fun valueOf(string: String, defaultValue: Boolean = false): Boolean {
        var value = defaultValue
        try {
            value = string.toBoolean()
        } catch (ignored: Exception) {
        }
        return value
    }
}
