/*
 * Keeps int, long and string values in the ab-test SharedPreferences file behind an in-memory map.
 * Writes update the map at once and commit to the file on a single background thread; reads return
 * the map entry, or load it from the file and cache it. init must run first, since every file read
 * and queued write uses the prefs field it sets.
 */
package com.ixtafen.lib.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class PrefsConfigCache {

    private static SharedPreferences prefs;
    private static final Map<String, Object> memoryCache = new HashMap<>();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * A null value removes the entry, so the next read goes to the file again; putString writes
     * the map directly to keep a null entry instead.
     */
    private static void updateMemory(String key, @Nullable Object value) {
        if (value != null) {
            memoryCache.put(key, value);
        } else {
            memoryCache.remove(key);
        }
    }

    @Nullable
    private static Object getMemory(String key) {
        return memoryCache.get(key);
    }

    private static void runAsync(Runnable r) {
        executor.execute(r);
    }

    public static void putInt(final String key, final int value) {
        updateMemory(key, value);
        // Writes are committed one at a time on a single background thread, in the order they
        // were made, while memory keeps the last.
        runAsync(() -> {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        });
    }

    public static void putLong(final String key, final long value) {
        updateMemory(key, value);
        runAsync(() -> {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.commit();
        });
    }

    public static void putString(final String key, @Nullable final String value) {
        // A null value is kept as a null memory entry, so the next getString returns the default
        // without reading prefs before the async write has cleared it.
        memoryCache.put(key, value);
        runAsync(() -> {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        });
    }

    public static long getLong(String key, long defaultValue) {
        Object value = getMemory(key);
        if (value == null) {
            value = prefs.getLong(key, defaultValue);
            updateMemory(key, value);
        }
        return (long)value;
    }

    /**
     * A missing key caches the default it was called with: after getInt("a", 3) finds nothing
     * stored, a later getInt("a", 7) returns 3 from memory.
     */
    public static int getInt(String key, int defaultValue) {
        Object value = getMemory(key);
        if (value == null) {
            value = prefs.getInt(key, defaultValue);
            updateMemory(key, value);
        }
        return (int)value;
    }

    public static String getString(String key, @Nullable String defaultValue) {
        Object value = getMemory(key);
        if (value == null) {
            // A key present with a null value was set by putString(key, null), so the default is
            // returned without reading the file.
            if (memoryCache.containsKey(key)) {
                return defaultValue;
            }
            value = prefs.getString(key, defaultValue);
            // If the file also has no value and the default is null, updateMemory removes the key,
            // leaving later reads to check the file again.
            updateMemory(key, value);
        }
        return (String)value;
    }

    /**
     * 初始化方法。
     */
    public static void init(Context context) {
        prefs = context.getSharedPreferences("ab-test", Context.MODE_PRIVATE);
    }
}
