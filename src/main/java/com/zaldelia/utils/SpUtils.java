/*
 * Reads and writes single SharedPreferences values, choosing the typed getter or putter from the
 * runtime class of the default or value passed. Each call opens the named file in private mode.
 */
package com.zaldelia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SpUtils {

    public static Object getPreference(Context context, String file, String key, Object defaultObject) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // A null default matches no branch and returns null without reading anything. An empty
        // string default reads with "" as the fallback.
        if (defaultObject instanceof String) {
            if (TextUtils.isEmpty((String) defaultObject)) {
                return sharedPreferences.getString(key, "");
            } else {
                return sharedPreferences.getString(key, (String) defaultObject);
            }
        } else if (defaultObject instanceof Integer) {
            // The stored type must match: reading a key stored as another type throws
            // ClassCastException.
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        }
        // Any other default type, such as Double, returns null.
        return null;
    }

    public static boolean putPreference(Context context, String file, String key, Object obj) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (obj instanceof String) {
            if (TextUtils.isEmpty((String) obj)) {
                editor.putString(key, "");
            } else {
                editor.putString(key, (String) obj);
            }
        } else if (obj instanceof Integer) {
            editor.putInt(key, (Integer) obj);
        } else if (obj instanceof Boolean) {
            editor.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof Float) {
            editor.putFloat(key, (Float) obj);
        } else if (obj instanceof Long) {
            editor.putLong(key, (Long) obj);
        } else {
            // Other types, such as Double, are stored as their toString text, so reading them back
            // needs a String default. A null obj throws NullPointerException here.
            editor.putString(key, obj.toString());
        }
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }
}
