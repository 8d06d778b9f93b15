// Stand-in for the Umeng crash reporter (com.umeng.umsdk:common): reports are kept and logged.
package com.umeng.commonsdk.internal.crash;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UMCrashManager {
    public static final List<Throwable> reported = new ArrayList<>();

    public static void reportCrash(Context context, Throwable throwable) {
        reported.add(throwable);
        Log.w("UMCrashManager", "reportCrash", throwable);
    }
}
