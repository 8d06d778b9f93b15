/*
 * Sends log messages to android.util.Log at error, debug, warn or info level, but only when the
 * shared default LogConfig from DatabaseConfig exists and has logging enabled. Every method looks
 * that config up again on each call, so a change to it takes effect on the next message. Tags are
 * built from the config's prefix and the literal "log", followed by the caller's tag in the tagged
 * variants. Any exception during lookup or logging is caught and printed, so logging never throws
 * to the caller.
 */
package com.bytedance.sdk.component.data.core.util;

import android.util.Log;

import com.bytedance.sdk.component.data.core.DatabaseConfig;
import com.bytedance.sdk.component.data.core.LogConfig;

/**
 * @类名：LogUtils
 * @描述：日志输出统一类
 */
public class LogUtils {
    /**
     * The final tag is prefix + "log" + tag: with prefix "sdk_" and tag "Db" it becomes
     * "sdk_logDb". A null tag is joined as the text "null".
     */
    public static void error(String tag, String msg) {
        try {
            LogConfig defaultLogConfig = DatabaseConfig.getInstance().getDefaultConfig();
            // A missing config or a disabled flag suppresses output entirely rather than falling
            // back to some default.
            if (defaultLogConfig != null && defaultLogConfig.isLogEnabled()) {
                String tagPrefix = defaultLogConfig.getLogTagPrefix();
                // A null prefix becomes empty, so the tag starts with "log" rather than "nulllog".
                String prefix = tagPrefix != null ? tagPrefix : "";
                tag = prefix + "log" + tag;
                Log.e(tag, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The untagged variants always log under prefix + "log", which is just "log" when no prefix is
     * set.
     */
    public static void debug(String log) {
        try {
            LogConfig defaultLogConfig = DatabaseConfig.getInstance().getDefaultConfig();
            if (defaultLogConfig != null && defaultLogConfig.isLogEnabled()) {
                String tagPrefix = defaultLogConfig.getLogTagPrefix();
                String prefix = tagPrefix != null ? tagPrefix : "";
                String tag = prefix + "log";
                Log.d(tag, log);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void warn(String msg) {
        try {
            LogConfig defaultLogConfig = DatabaseConfig.getInstance().getDefaultConfig();
            if (defaultLogConfig != null && defaultLogConfig.isLogEnabled()) {
                String tagPrefix = defaultLogConfig.getLogTagPrefix();
                String prefix = tagPrefix != null ? tagPrefix : "";
                String tag = prefix + "log";
                Log.w(tag, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void info(String msg) {
        try {
            LogConfig defaultLogConfig = DatabaseConfig.getInstance().getDefaultConfig();
            if (defaultLogConfig != null && defaultLogConfig.isLogEnabled()) {
                String tagPrefix = defaultLogConfig.getLogTagPrefix();
                String prefix = tagPrefix != null ? tagPrefix : "";
                String tag = prefix + "log";
                Log.i(tag, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same tag rule as error, but logs at debug level.
     */
    public static void debugTagged(String tag, String log) {
        try {
            LogConfig defaultLogConfig = DatabaseConfig.getInstance().getDefaultConfig();
            if (defaultLogConfig != null && defaultLogConfig.isLogEnabled()) {
                String tagPrefix = defaultLogConfig.getLogTagPrefix();
                String prefix = tagPrefix != null ? tagPrefix : "";
                tag = prefix + "log" + tag;
                Log.d(tag, log);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void warnTagged(String tag, String msg) {
        try {
            LogConfig defaultLogConfig = DatabaseConfig.getInstance().getDefaultConfig();
            if (defaultLogConfig != null && defaultLogConfig.isLogEnabled()) {
                String tagPrefix = defaultLogConfig.getLogTagPrefix();
                String prefix = tagPrefix != null ? tagPrefix : "";
                tag = prefix + "log" + tag;
                Log.w(tag, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Behaves exactly like warn and uses the untagged prefix + "log" tag.
     */
    public static void warnDefault(String msg) {
        try {
            LogConfig defaultLogConfig = DatabaseConfig.getInstance().getDefaultConfig();
            if (defaultLogConfig != null && defaultLogConfig.isLogEnabled()) {
                String tagPrefix = defaultLogConfig.getLogTagPrefix();
                String prefix = tagPrefix != null ? tagPrefix : "";
                String tag = prefix + "log";
                Log.w(tag, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
