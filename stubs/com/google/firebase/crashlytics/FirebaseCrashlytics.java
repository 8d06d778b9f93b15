// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): nothing is sent;
// recorded exceptions are kept and logged.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    private boolean collectionEnabled;
    public final List<Throwable> recorded = new ArrayList<>();

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void recordException(Throwable throwable) {
        // A null throwable is stored here; Crashlytics ignores a null passed to recordException.
        recorded.add(throwable);
        Log.w(TAG, "recordException (collection " + (collectionEnabled ? "on" : "off") + ")", throwable);
    }
}
