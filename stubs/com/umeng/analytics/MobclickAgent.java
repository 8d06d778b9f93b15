// Stand-in for Umeng analytics (com.umeng.umsdk:asms): nothing is sent; page sessions and events
// are logged, and the event names are kept in order.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    public static final List<String> events = new ArrayList<>();

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context);
    }

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        events.add(eventId);
        Log.i(TAG, "onEvent " + eventId + " " + params);
    }

    public static void onKillProcess(Context context) {
        Log.i(TAG, "onKillProcess");
    }
}
