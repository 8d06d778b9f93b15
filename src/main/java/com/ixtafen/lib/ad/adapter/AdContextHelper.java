/*
 * Returns the caller's Context unchanged for any adapter; the adapter and current Activity
 * arguments are never read.
 */
package com.ixtafen.lib.ad.adapter;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public final class AdContextHelper {

    public static Context resolveContext(@NonNull AdAdapter adapter, @NonNull Context callerContext, Activity currentActivity) {
        return callerContext;
    }
}
