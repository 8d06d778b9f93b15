/*
 * Base for key-value stores: subclasses supply raw getValue and putValue, and the typed accessors
 * add a key check on reads and change detection on writes. A typed setter reads the current value
 * through the matching getter and, only if it differs, broadcasts the change and then stores it.
 */
package app.status.storage

import app.status.StatusNotifier
import app.status.util.KeyIdConverter

abstract class StatusPool {

    abstract fun getValue(key: String): Any?
    abstract fun <T> putValue(key: String, value: T)

    private fun <T> setIfChanged(key: String, value: T, getter: (String) -> T?) {
        val oldValue: T? = getter(key)
        // Uses equals, and an entry of another type reads as null, so setInt over a String counts
        // as a change. Listeners run before putValue, so reading the pool inside a listener still
        // gives the old value.
        if (value != oldValue) {
            StatusNotifier.notifyValueChanged(key = key, newValue = value as Any, oldValue = oldValue, this)
            putValue(key, value)
        }
    }

    fun setLong(key: String, value: Long) {
        setIfChanged(key, value) { getLong(it) }
    }

    fun getString(key: String): String? {
        KeyIdConverter.checkKey(key)
        return getValue(key) as? String
    }

    fun setString(key: String, value: String) {
        setIfChanged(key, value) { getString(it) }
    }

    fun setBoolean(key: String, value: Boolean) {
        setIfChanged(key, value) { getBoolean(it) }
    }

    fun getFloat(key: String): Float? {
        KeyIdConverter.checkKey(key)
        return getValue(key) as? Float
    }

    fun setFloat(key: String, value: Float) {
        setIfChanged(key, value) { getFloat(it) }
    }

    fun getBoolean(key: String): Boolean? {
        KeyIdConverter.checkKey(key)
        return getValue(key) as? Boolean
    }

    fun getInt(key: String): Int? {
        KeyIdConverter.checkKey(key)
        return getValue(key) as? Int
    }

    fun setInt(key: String, value: Int) {
        setIfChanged(key, value) { getInt(it) }
    }

    fun getLong(key: String): Long? {
        KeyIdConverter.checkKey(key)
        return getValue(key) as? Long
    }
}
