/*
 * Wraps one private SharedPreferences file named "ew_policy": getters read through a
 * PreferenceStore built on it, and setters write with the androidx edit extension, which applies
 * changes asynchronously by default. Every call fetches the preferences from the given Context, so
 * all callers share the same stored keys.
 */
package com.ixtafen.policy.util

import android.content.Context
import androidx.core.content.edit

internal object PolicyPrefs {

    fun getLong(context: Context, key: String, default: Long): Long {
        return PreferenceStore(context.getSharedPreferences("ew_policy", Context.MODE_PRIVATE))
            .getLong(key, default)
    }
    fun getInt(context: Context, key: String, default: Int): Int {
        return PreferenceStore(context.getSharedPreferences("ew_policy", Context.MODE_PRIVATE))
            .getInt(key, default)
    }
    fun getBoolean(context: Context, key: String, default: Boolean): Boolean {
        return PreferenceStore(context.getSharedPreferences("ew_policy", Context.MODE_PRIVATE))
            .getBoolean(key, default)
    }



    fun putLong(context: Context, key: String, value: Long) = context.
        getSharedPreferences("ew_policy", Context.MODE_PRIVATE).edit() {
            putLong(key, value)
        }
    fun putBoolean(context: Context, key: String, value: Boolean) = context.
        getSharedPreferences("ew_policy", Context.MODE_PRIVATE).edit() {
            putBoolean(key, value)
        }


    // Only the first non-null value is written
    fun putValue(context: Context, key: String, boolean: Boolean? = null, int: Int? = null, string: String? = null, long: Long? = null) = context.
        getSharedPreferences("ew_policy", Context.MODE_PRIVATE).edit {
            // Checked in the order boolean, int, string, long; for example, int = 5 with long = 7L
            // stores only 5, and all nulls apply an empty edit.
            if (boolean != null) {
                putBoolean(key, boolean)
            } else if (int != null) {
                putInt(key, int)
            } else if (string != null) {
                putString(key, string)
            } else if (long != null) {
                putLong(key, long)
            }
        }

    /**
     * Gives callers the same PreferenceStore wrapper the getters use, over the same file.
     */
    fun reader(context: Context): PreferenceStore {
        return PreferenceStore(context.getSharedPreferences("ew_policy", Context.MODE_PRIVATE))
    }
}
