// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android): nothing is sent. The session
// calls, events, ad revenue and third-party sharing are logged and kept in `tracked`. With no
// server there is no attribution and no adid.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;
    private static AdjustAttribution attribution;
    public static final List<Object> tracked = new ArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        log("onCreate " + adjustConfig);
    }

    public static void onResume() {
        log("onResume");
    }

    public static void onPause() {
        log("onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        tracked.add(event);
        log("trackEvent " + event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        tracked.add(adRevenue);
        log("trackAdRevenue " + adRevenue);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        tracked.add(sharing);
        log("trackThirdPartySharing " + sharing);
    }

    public static String getAdid() {
        return attribution == null ? null : attribution.adid;
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    private static void log(String message) {
        if (config == null || config.logLevel == LogLevel.VERBOSE) {
            Log.v(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }
}
