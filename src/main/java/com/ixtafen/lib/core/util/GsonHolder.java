/*
 * Supplies Gson through a ThreadLocal subclass whose overridden get() builds a new Gson on each
 * call, so no instance is kept per thread.
 */
package com.ixtafen.lib.core.util;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

public class GsonHolder {

    private static final GsonLocal holder = new GsonLocal();

    public static Gson getGson() {
        return holder.get();
    }

    private static class GsonLocal extends ThreadLocal<Gson> {
        @Nullable
        @Override
        public Gson get() {
            return new Gson();
        }
    }
}
