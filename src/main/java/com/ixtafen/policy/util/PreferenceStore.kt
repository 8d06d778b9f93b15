/*
 * Wraps SharedPreferences so typed reads return the caller's default instead of throwing. Each
 * getter routes through getValue with a singleton function object that performs the matching
 * SharedPreferences call, and getValue consults it only after contains confirms the key.
 */
package com.ixtafen.policy.util

import android.content.SharedPreferences

/**
 * 编辑通过[edit]，读取通过[getString]等
 */
internal class PreferenceStore(private var instance: SharedPreferences) {
    /**
     * 键存在时通过 [call] 读取，键不存在或读取出错时返回 [value]。
     */
    fun <T> getValue(
        key: String,
        value: T,
        call: (SharedPreferences, String, T) -> T
    ) = if (instance.contains(key)) {
        // Catches the ClassCastException raised when the stored type differs, so getInt on a key
        // holding a String returns defValue.
        try {
            call(instance, key, value)
        } catch (e: Exception) {
            value
        }
    } else value

    /**
     * Stateless singletons, so repeated reads allocate no new function objects.
     */
    private object BooleanGetter : (SharedPreferences, String, Boolean) -> Boolean {
        override fun invoke(prefs: SharedPreferences, key: String, defValue: Boolean) =
            prefs.getBoolean(key, defValue)
    }

    private object IntGetter : (SharedPreferences, String, Int) -> Int {
        override fun invoke(prefs: SharedPreferences, key: String, defValue: Int) =
            prefs.getInt(key, defValue)
    }

    private object LongGetter : (SharedPreferences, String, Long) -> Long {
        override fun invoke(prefs: SharedPreferences, key: String, defValue: Long) =
            prefs.getLong(key, defValue)
    }

    private object FloatGetter : (SharedPreferences, String, Float) -> Float {
        override fun invoke(prefs: SharedPreferences, key: String, defValue: Float) =
            prefs.getFloat(key, defValue)
    }

    /**
     * The elvis keeps the result non-null for Kotlin should the platform hand back null.
     */
    private object StringGetter : (SharedPreferences, String, String) -> String {
        override fun invoke(prefs: SharedPreferences, key: String, defValue: String) =
            prefs.getString(key, defValue) ?: defValue
    }

    /**
     * Writes through the returned editor become visible to these getters only after apply or
     * commit.
     */
    fun edit(): SharedPreferences.Editor = instance.edit()

    fun getBoolean(key: String, defValue: Boolean) = getValue(key, defValue, BooleanGetter)

    fun getInt(key: String, defValue: Int) = getValue(key, defValue, IntGetter)

    fun getLong(key: String, defValue: Long) = getValue(key, defValue, LongGetter)

    fun getFloat(key: String, defValue: Float) = getValue(key, defValue, FloatGetter)

    fun getString(key: String, defValue: String): String = getValue(key, defValue, StringGetter)

    fun contains(key: String): Boolean = instance.contains(key)
}
