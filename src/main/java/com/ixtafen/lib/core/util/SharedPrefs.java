/*
 * Wraps SharedPreferences with an in-memory value cache and write-behind commits. A setter updates
 * the per-instance cache at once and queues a synchronous commit on one static FIFO queue that all
 * instances share. One task at a time drains that queue through SdkExecutor, so writes land in
 * call order. A getter answers from the cache and otherwise reads the file and caches the result.
 * getPrefs memoises wrappers by file name, while the static put/get methods use one instance for
 * the "ixtafen-sdk" file and need init() called first.
 */
package com.ixtafen.lib.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.ixtafen.lib.core.IxtafenSdk2;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class SharedPrefs {
    private static SharedPrefs instance;

    private final SharedPreferences prefs;
    public SharedPrefs(SharedPreferences preferences) {
        prefs = preferences;
    }

    private static final Map<String, SharedPrefs> instances = new HashMap<>();

    /**
     * Repeated calls with one name return the same wrapper, so every caller shares one cache for
     * that file.
     */
    public static SharedPrefs getPrefs(Context context, String name) {
        if (instances.containsKey(name)) {
            return instances.get(name);
        }
        SharedPrefs prefs = new SharedPrefs(context.getSharedPreferences(name, Context.MODE_PRIVATE));
        instances.put(name, prefs);
        return prefs;
    }

    public static SharedPrefs getAppPrefs(Context context) {
        // The file name is "ixtafen-" followed by the UUID from IxtafenSdk2's install record, so
        // each distinct UUID gets its own file.
        return getPrefs(context, "ixtafen-" + IxtafenSdk2.getInstallRecord().getUuid());
    }

    public static SharedPrefs getNamed(Context context, String name) {
        return getPrefs(context, "ixtafen-" + name);
    }

    /**
     * Only the first call takes effect. Until it runs, instance is null and every static put/get
     * throws NullPointerException.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new SharedPrefs(context.getSharedPreferences("ixtafen-sdk", Context.MODE_PRIVATE));
        }
    }

    public static void putString(String key, @Nullable String value) {
        instance.setString(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        instance.setBoolean(key, value);
    }

    public static void putFloat(String key, float value) {
        instance.setFloat(key, value);
    }

    public static void putInt(String key, int value) {
        instance.setInt(key, value);
    }

    public static void putLong(String key, long value) {
        instance.setLong(key, value);
    }

    /**
     * commit() blocks until the write finishes; these helpers are called only from tasks that
     * drainCommits runs.
     */
    private void commitString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void commitBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private void commitFloat(String key, float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    private void commitInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private void commitLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private final Map<String, Object> values = new HashMap<>();

    @Nullable
    private Object getCached(String key) {
        return values.get(key);
    }

    private static final ArrayDeque<Runnable> pendingCommits = new ArrayDeque<>();
    private static boolean commitsRunning;

    /**
     * The flag keeps at most one drain task alive: while a drain is running, a caller only
     * enqueues its task and the running loop picks it up.
     */
    private static void runOnSdkThread(Runnable run) {
        synchronized (pendingCommits) {
            pendingCommits.add(run);
            if (commitsRunning) {
                return;
            }
            commitsRunning = true;
        }
        SdkExecutor.execute(SharedPrefs::drainCommits);
    }

    private static void drainCommits() {
        while (true) {
            Runnable next;
            synchronized (pendingCommits) {
                // The flag is cleared in the same locked block as the empty poll, so a concurrent
                // add is either seen by this loop or starts a new drain, and no task is left
                // stranded.
                next = pendingCommits.poll();
                if (next == null) {
                    commitsRunning = false;
                    return;
                }
            }
            next.run();
        }
    }

    /**
     * A null value removes the entry, so the next read falls through to the file.
     */
    private void cacheValue(String key, @Nullable Object value) {
        if (value != null) {
            values.put(key, value);
        } else {
            values.remove(key);
        }
    }

    public void setString(String key, @Nullable String value) {
        // The cache is updated before the write is queued, so a read right after a set sees the
        // new value even before it is committed; a null is kept as a null entry for this.
        values.put(key, value);
        runOnSdkThread(() -> commitString(key, value));
    }

    public void setBoolean(String key, boolean value) {
        cacheValue(key, value);
        runOnSdkThread(() -> commitBoolean(key, value));
    }

    public void setFloat(String key, float value) {
        cacheValue(key, value);
        runOnSdkThread(() -> commitFloat(key, value));
    }

    public void setInt(String key, int value) {
        cacheValue(key, value);
        runOnSdkThread(() -> commitInt(key, value));
    }

    public void setLong(String key, long value) {
        cacheValue(key, value);
        runOnSdkThread(() -> commitLong(key, value));
    }

    /**
     * A key cached with a null value, left by setString(key, null), returns defValue without
     * reading the file. Any other miss reads the file and caches what comes back, including
     * defValue when the key is absent, unless that value is null.
     */
    public String readString(String key, @Nullable String defValue) {
        Object value = getCached(key);
        if (value == null) {
            if (values.containsKey(key)) {
                return defValue;
            }
            value = prefs.getString(key, defValue);
            cacheValue(key, value);
        }
        return value != null ? (String) value : null;
    }

    /**
     * On a miss the file value is cached, or defValue when the key is absent: readBoolean("k",
     * true) on an absent key caches true, so a later readBoolean("k", false) also returns true
     * until k is set. A cached value of another type, such as one set with setInt, fails the cast
     * with ClassCastException.
     */
    public boolean readBoolean(String key, boolean defValue) {
        Object value = getCached(key);
        if (value == null) {
            value = prefs.getBoolean(key, defValue);
            cacheValue(key, value);
        }
        return (boolean) value;
    }

    public float readFloat(String key, float defValue) {
        Object value = getCached(key);
        if (value == null) {
            value = prefs.getFloat(key, defValue);
            cacheValue(key, value);
        }
        return (float) value;
    }

    public int readInt(String key, int defValue) {
        Object value = getCached(key);
        if (value == null) {
            value = prefs.getInt(key, defValue);
            cacheValue(key, value);
        }
        return (int) value;
    }

    public long readLong(String key, long defValue) {
        Object value = getCached(key);
        if (value == null) {
            value = prefs.getLong(key, defValue);
            cacheValue(key, value);
        }
        return (long) value;
    }

    /**
     * This reads the file's map, not the cache, so a key that was just set can read as absent
     * until its queued commit has run.
     */
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public static String getString(String key, @Nullable String defValue) {
        return instance.readString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return instance.readBoolean(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return instance.readFloat(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return instance.readInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return instance.readLong(key, defValue);
    }
}
