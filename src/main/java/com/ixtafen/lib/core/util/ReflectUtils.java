/*
 * Loads classes by name, yielding null on any failure, and converts dp to pixels.
 */
package com.ixtafen.lib.core.util;

import android.content.Context;

import androidx.annotation.Nullable;

public class ReflectUtils {
    @Nullable
    public static <T> Class<T> loadClass(String className) {
        try {
            return (Class<T>) Class.forName(className);
        } catch (Exception ignored) {
        }
        return null;
    }

    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.625 is 26.25, plus
        // 0.5 is 26.75, giving 26.
        return (int) (dp * scale + 0.5f);
    }
}
