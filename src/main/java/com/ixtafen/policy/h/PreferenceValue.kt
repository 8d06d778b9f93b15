/*
 * Caches one typed value backed by PolicyPrefs shared preferences under a fixed key. get reads
 * storage only on the first load, choosing the getter from the runtime type of the cached value,
 * and afterwards returns the in-memory copy. saveValue writes through to storage and updates that
 * copy. JSON objects and arrays are kept as strings. When the key is missing on first load, the
 * defaultProvider result, or else the constructor value, is written so that later reads find it.
 */
package com.ixtafen.policy.h

import android.content.Context
import com.ixtafen.policy.util.PolicyPrefs
import org.json.JSONArray
import org.json.JSONObject

internal class PreferenceValue<T>(context: Context, private val key: String, private var cacheValue: T, private val defaultProvider: (() -> T)? = null) {
    private val appContext = context

    /**
     * Set to true after the first load or save; from then on storage is never read again, so
     * outside edits to the key go unseen.
     */
    private var isFirst = false

    private fun loadValue(value: T): T {
        var result = value
        if (!isFirst) {
            val reader = PolicyPrefs.reader(appContext)
            if (reader.contains(key)) {
                // The getter is picked from the passed value's type, so the stored entry must have
                // the same type as the constructor value; a type not listed keeps the passed
                // value.
                result = when (value) {
                    is Boolean -> reader.getBoolean(key, true) as T
                    is Int -> reader.getInt(key, 0) as T
                    is Float -> reader.getFloat(key, 0.0f) as T
                    is Long -> reader.getLong(key, 0) as T
                    is String -> reader.getString(key, "") as T
                    is JSONObject -> JSONObject(reader.getString(key, "")) as T
                    is JSONArray -> JSONArray(reader.getString(key, "")) as T
                    else -> result
                }
            } else {
                // A null from defaultProvider keeps the constructor value as the one written.
                defaultProvider?.invoke()?.let {
                    result = it
                }
                val editor = reader.edit()
                when (result) {
                    is Boolean -> editor.putBoolean(key, result as Boolean)
                    is Int -> editor.putInt(key, result as Int)
                    is Float -> editor.putFloat(key, result as Float)
                    is Long -> editor.putLong(key, result as Long)
                    is String -> editor.putString(key, result as String)
                }
                editor.apply()
            }
            isFirst = true
        }
        return result
    }

    fun saveValue(value: T) {
        // Skips the write when the value equals the cache, unless no load or save has happened
        // yet.
        if (value != cacheValue || !isFirst) {
            isFirst = true
            val reader = PolicyPrefs.reader(appContext)
            val editor = reader.edit()
            when (value) {
                is Boolean -> editor.putBoolean(key, value as Boolean)
                is Int -> editor.putInt(key, value as Int)
                is Float -> editor.putFloat(key, value as Float)
                is Long -> editor.putLong(key, value as Long)
                is String -> editor.putString(key, value as String)
                is JSONObject -> editor.putString(key, (value as JSONObject).toString())
                is JSONArray -> editor.putString(key, (value as JSONArray).toString())
            }
            editor.apply()
            cacheValue = value
        }
    }

    fun get(): T {
        // Once the first load is done, loadValue returns its argument unchanged, so get just
        // returns the cache.
        val value = loadValue(cacheValue)
        if (value != cacheValue) {
            cacheValue = value
        }
        return cacheValue
    }
}
