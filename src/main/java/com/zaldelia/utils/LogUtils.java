/*
 * A logging helper that writes each message at error level, prefixed with dashes and the tag,
 * while a static switch is on.
 */
package com.zaldelia.utils;

import android.util.Log;

import java.util.Arrays;

/**
 * Description: Log utils
 */
public class LogUtils {

    private static boolean enabled = true;

    public static void log(String tag, Object... msg) {
        if (enabled) {
            // Arrays.toString prints the varargs as a bracketed, comma-separated list.
            Log.e(tag, "------------" + tag + "  " + Arrays.toString(msg));
        }
    }

    public static void setEnabled(boolean enable) {
        LogUtils.enabled = enable;
    }
}
