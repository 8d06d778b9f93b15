// Stand-in for the SafeDK logger (com.safedk.android.utils.Logger) that its instrumented calls write to.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
