/*
 * Typed reads over SharedPreferences that fall back to the given default instead of failing.
 */
package com.ixtafen.remote_config.prefs

import android.content.SharedPreferences

class PrefsReader(private var prefs: SharedPreferences) {

    fun edit(): SharedPreferences.Editor{
        val editor = prefs.edit()
        return editor
    }

    fun getString(key: String, defValue: String): String{
        // A stored null string also maps to the default.
        return getValue(key, defValue){ p, k, v  -> p.getString(k, v) ?: v }
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean{
        return getValue(key, defValue){ p, k, v-> p.getBoolean(k, v) }
    }

    fun <T> getValue(key: String, defaultValue: T, call: (prefs:SharedPreferences, key:String, value: T)-> T): T {
        var value = defaultValue
        // The default is returned when the key is absent or the reader throws, for example when
        // the stored type differs.
        if (prefs.contains(key)){
            try {
                value = call.invoke(prefs, key, defaultValue)
            }catch (ignore: Exception){
            }
        }
        return value
    }
}
