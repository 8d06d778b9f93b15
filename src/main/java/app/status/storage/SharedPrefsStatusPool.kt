package app.status.storage

import android.content.Context
import android.content.SharedPreferences
import java.util.HashMap

class SharedPrefsStatusPool constructor(private val spTag: String) : StatusPool() {

    /**
     * Opened once [context] is known; until then the pool acts as a memory-only cache.
     */
    private var prefs: SharedPreferences? = null
        get() {
            if (field == null) field = context?.getSharedPreferences(spTag, Context.MODE_PRIVATE)
            return field
        }
    private val cache: MutableMap<String, Any> = HashMap()

    override fun getValue(key: String): Any? {
        // A cached value wins over preferences, so an external change to the preferences file is
        // not seen after the first read.
        val cached = cache[key]
        if (cached != null) {
            return cached
        }
        prefs?.let {
            if (it.contains(key)) {
                val value = it.all[key]
                if (value != null) {
                    cache[key] = value
                    return value
                }
            }
        }
        return null
    }

    override fun <T> putValue(key: String, value: T) {
        // The cache is updated before persisting, so reads reflect the new value even if apply()
        // has not reached disk.
        cache[key] = value as Any
        prefs?.let { prefs ->
            val editor = prefs.edit()
            when (value) {
                is Boolean -> {
                    editor.putBoolean(key, value)
                }
                is Int -> {
                    editor.putInt(key, value)
                }
                is Float -> {
                    editor.putFloat(key, value)
                }
                is Long -> {
                    editor.putLong(key, value)
                }
                is String -> {
                    editor.putString(key, value)
                }
                else -> {
                    editor.putString(key, value.toString())
                }
            }
            // apply() writes asynchronously, so a crash right after this call may lose the write.
            editor.apply()
        }
    }

    companion object {
        /**
         * The application context the pools open their preferences with, handed on by the config
         * sources when they start and by the event tracker when it sets a user property.
         */
        @JvmStatic
        var context: Context? = null
    }
}
