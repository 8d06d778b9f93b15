/*
 * Fetch the FirebaseAnalytics instance for the given context on every call and log an event or set
 * a user property; the lint suppression covers the permission check on those calls.
 */
package com.ixtafen.lib.event.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseHelper {

    @SuppressLint("MissingPermission")
    public static void logEvent3(Context context, String eventName, Bundle bundle) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
    }

    @SuppressLint("MissingPermission")
    public static void setUserProperty3(Context context, String key, String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(key, value);
    }
}
