/*
 * Static logger that prints to Logcat under TAG through two gates: a per-category flag (event,
 * config, sdk, ad, lib or billing) chosen by each log method, then the global debug flag checked
 * in e, i and w. Category flags start on and debug starts off, so nothing is printed until
 * setDebug(true) is called. Category methods prefix the message with a bracketed label and forward
 * to e, i or w, and the event variants can append one line per parameter from a Map or Bundle. All
 * state lives in static fields shared by every caller.
 */
package com.ixtafen.lib.log;

import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public class IxtafenLog {
    /**
     * Public and non-final, so reassigning it changes the tag of every later line.
     */
    public static String TAG = "IxtafenLog";

    private static boolean debug = false;
    private static boolean eventLog = true;
    private static boolean configLog = true;
    private static boolean sdkLog = true;
    private static boolean adLog = true;
    private static boolean libLog = true;
    private static boolean billingLog = true;

    /**
     * Returns an empty string unless both debug and eventLog are on, which skips the loop when i
     * would drop the line anyway. Each entry adds a new line with a marker, the key, an arrow and
     * the value, so a map of a→1 and b→2 yields two lines in the map's iteration order. A null map
     * with both flags on throws from keySet.
     */
    private static String formatMap(Map<String, Object> params) {
        if (!debug || !eventLog) return "";

        StringBuilder stringBuilder = new StringBuilder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            stringBuilder.append("\n【参数】").append(key).append("======>").append(value);
        }
        return stringBuilder.toString();
    }

    /**
     * Same layout and gating as formatMap, reading each value back through Bundle.get.
     */
    private static String formatBundle(Bundle bundle) {
        if (!debug || !eventLog) return "";

        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            sb.append("\n【参数】").append(key).append("======>").append(value);
        }
        return sb.toString();
    }

    public static void e(String message) {
        if (debug) {
            Log.e(TAG, message);
        }
    }

    public static void e(String message, Throwable throwable) {
        if (debug) {
            Log.e(TAG, message, throwable);
        }
    }

    public static void i(String message) {
        if (debug) {
            Log.i(TAG, message);
        }
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void logAdError(String message) {
        if (adLog) {
            e("【广告】" + message);
        }
    }

    public static void logAdInfo(String message) {
        if (adLog) {
            i("【广告】" + message);
        }
    }

    public static void logBilling(String message) {
        if (billingLog) {
            i("【内购】" + message);
        }
    }

    public static void logConfig(String configKey, String value) {
        if (configLog) {
            i("【在线配置-" + configKey + "】" + value);
        }
    }

    public static void logEvent(String eventName, String message) {
        if (eventLog) {
            i("【埋点-" + eventName + "】" + message);
        }
    }

    /**
     * The prefix and message are concatenated before i checks debug, but the parameter loop in
     * formatMap is skipped when debug is off.
     */
    public static void logEvent(String eventName, String message, Map<String, Object> params) {
        if (eventLog) {
            i("【埋点-" + eventName + "】" + message + formatMap(params));
        }
    }

    public static void logEvent(String eventName, String message, Bundle bundle) {
        if (eventLog) {
            i("【埋点-" + eventName + "】" + message + formatBundle(bundle));
        }
    }

    public static void logLibError(String className, String message) {
        if (libLog) {
            e("【Lib】【" + className + "】" + message);
        }
    }

    public static void logLibError(String className, String message, Throwable throwable) {
        if (libLog) {
            e("【Lib】【" + className + "】" + message, throwable);
        }
    }
    public static void logLibInfo(String className, String message) {
        if (libLog) {
            i("【Lib】【" + className + "】" + message);
        }
    }

    public static void logLibWarn(String className, String message) {
        if (libLog) {
            w("【Lib】【" + className + "】" + message);
        }
    }


    public static void logSdkError(String message) {
        if (sdkLog) {
            e("【sdk】" + message);
        }
    }

    public static void logSdkInfo(String message) {
        if (sdkLog) {
            i("【sdk】" + message);
        }
    }

    public static void setAdLog(boolean adLog) {
        IxtafenLog.adLog = adLog;
    }

    public static void setBillingLog(boolean billingLog) {
        IxtafenLog.billingLog = billingLog;
    }

    public static void setConfigLog(boolean configLog) {
        IxtafenLog.configLog = configLog;
    }

    /**
     * Gates every output path; turning on category flags alone never makes a line appear.
     */
    public static void setDebug(boolean debug) {
        IxtafenLog.debug = debug;
    }

    public static void setEventLog(boolean eventLog) {
        IxtafenLog.eventLog = eventLog;
    }

    public static void setLibLog(boolean libLog) {
        IxtafenLog.libLog = libLog;
    }

    public static void setSdkLog(boolean sdkLog) {
        IxtafenLog.sdkLog = sdkLog;
    }

    public static void w(String message) {
        if (debug) {
            Log.w(TAG, message);
        }
    }

}
