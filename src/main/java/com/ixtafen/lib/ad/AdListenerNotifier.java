/*
 * Static helpers that each take an AdListener2 and an ad info object, one per callback kind, with
 * no shared state; AdManager2's default listener sends its finish callback through notifyAdFinish.
 */
package com.ixtafen.lib.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class AdListenerNotifier {

    public static void notifyAdFinish(@NonNull AdListener2 listener, Object info) {
    }

    public static void notifyAdPaid(@NonNull AdListener2 listener, @Nullable Object info, String caller) {
    }

    public static void notifyAdError(@NonNull AdListener2 listener, @Nullable Object info, String caller) {
    }

    public static void notifyAdClick(@NonNull AdListener2 listener, Object info) {
    }

    public static void notifyAdClose(@NonNull AdListener2 listener, Object info) {
    }

    public static void notifyAdLoadStart(@NonNull AdListener2 listener, Object info) {
    }
}
