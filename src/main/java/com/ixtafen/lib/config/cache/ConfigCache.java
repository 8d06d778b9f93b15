/*
 * Keeps key/value pairs in insertion order and replaces the value when a key is put again; both
 * methods lock on the instance, so put and getAll can run on different threads.
 */
package com.ixtafen.lib.config.cache;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ConfigCache {
    private final List<Entry> entries = new ArrayList<>();

    public synchronized void put(String key, @Nullable String value) {
        // Linear scan, so each put costs time proportional to the number of entries.
        for(Entry entry : entries) {
            if (entry.key.equals(key)) {
                entry.value = value;
                return;
            }
        }

        Entry entry = new Entry();
        entry.key = key;
        entry.value = value;
        entries.add(entry);
    }

    public synchronized List<Entry> getAll() {
        // Only the list is copied; the Entry objects are shared, so a caller changing one changes
        // the cache outside the lock.
        return new ArrayList<>(entries);
    }


    public static class Entry {
        public String key;
        @Nullable
        public String value;
    }
}
