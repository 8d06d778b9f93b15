/*
 * Stands in as an adapter with no ad network behind it: each availability check and show call
 * returns false, banner height is 0, and lifecycle, privacy and listener calls do nothing. init
 * and most ad calls log a warning through IxtafenLog tagged with the adapter's name, so the log
 * shows that ads were requested but none could be served.
 */
package com.ixtafen.lib.ad.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ixtafen.lib.ad.AdListener2;
import com.ixtafen.lib.ad.AdResultCallback;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.log.IxtafenLog;

public class EmptyAdAdapter implements AdAdapter<AdInfo> {

    /**
     * Serves both as the suffix of every warning and as the value getAdName returns.
     */
    private final static String TAG = "EmptyAd";

    @Override
    public void addAdListener2(@NonNull AdListener2<AdInfo> listener) {}

    @Override
    public String getAdName() {
        return TAG;
    }

    @Override
    public void init(@NonNull Application context) {
        IxtafenLog.w("【init】" + TAG);
    }

    @Override
    public void agreePrivacy(@NonNull Application context) {

    }

    @Override
    public void onCreate(@NonNull Activity activity) {

    }

    @Override
    public void onResume(@NonNull Activity activity) {

    }

    @Override
    public void onPause(@NonNull Activity activity) {

    }

    @Override
    public void onDestroy(@NonNull Activity activity) {

    }

    @Override
    public boolean hasBanner(@NonNull Context context) {
        IxtafenLog.w("【hasBanner】" + TAG);
        return false;
    }

    @Override
    public int getBannerHeight(@NonNull Context context) {
        // Returns 0 without logging, unlike the other banner calls.
        return 0;
    }

    @Override
    public boolean showBanner(@NonNull Context context, @NonNull ViewGroup container) {
        IxtafenLog.w("【showBanner】" + TAG);
        // The container is left untouched and nothing is added to it.
        return false;
    }

    @Override
    public void hideBanner(@NonNull Context context) {
        IxtafenLog.w("【hideBanner】" + TAG);
    }

    @Override
    public boolean showInterstitial(@NonNull Context context, @NonNull AdResultCallback<AdInfo> callback) {
        IxtafenLog.w("【showInterstitial】" + TAG);
        // The callback is never invoked, so the false return is the only signal the caller gets.
        return false;
    }

    @Override
    public boolean hasInterstitial(@NonNull Context context) {
        IxtafenLog.w("【hasInterstitial】" + TAG);
        return false;
    }

    @Override
    public boolean showVideo(@NonNull Context context, @NonNull AdListener2<AdInfo> listener) {
        // As with interstitials, the listener receives no events; false is the only result.
        IxtafenLog.w("【showVideo】" + TAG);
        return false;
    }

    @Override
    public boolean hasVideo(@NonNull Context context) {
        IxtafenLog.w("【hasVideo】" + TAG);
        return false;
    }

    @Override
    public Context resolveContext(Context context, Activity activity) {
        // Hands back the caller's Context unchanged via AdContextHelper.
        return AdContextHelper.resolveContext(this, context, activity);
    }
}
