// Part of the AppLovin MAX stand-in (com.applovin.mediation.ads): what the full-screen ads share. No
// network: a load always fills with a placeholder ad; a show displays nothing real but calls the
// listeners in the order the SDK does (displayed, revenue, [rewarded], hidden), each on the main thread.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public abstract class FullscreenAd {
    static final String TAG = "AppLovinSdk";
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdRequestListener requestListener;
    private MaxAd loadedAd;
    private boolean loading;
    private boolean destroyed;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    void setRequestListener0(MaxAdRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public boolean isReady() {
        return loadedAd != null && !destroyed;
    }

    /** A second load while one is pending or an ad is ready does nothing, as in the SDK. */
    public void loadAd() {
        if (destroyed || loading || loadedAd != null) {
            return;
        }
        loading = true;
        long start = SystemClock.elapsedRealtime();
        if (requestListener != null) {
            requestListener.onAdRequestStarted(adUnitId);
        }
        mainHandler.post(() -> {
            loading = false;
            if (destroyed) {
                return;
            }
            loadedAd = new MaxAd(adUnitId, format, format.getRevenuePerImpression(), SystemClock.elapsedRealtime() - start);
            Log.i(TAG, "loaded " + format.getDisplayName() + " " + adUnitId);
            if (listener != null) {
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public void showAd() {
        final MaxAd ad = loadedAd;
        if (destroyed) {
            return;
        }
        if (ad == null) {
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onAdDisplayFailed(new MaxAd(adUnitId, format, 0, 0), new MaxError(-1, "No ad is ready to show"));
                }
            });
            return;
        }
        loadedAd = null;
        Log.i(TAG, "show " + format.getDisplayName() + " " + adUnitId);
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
        });
        mainHandler.post(() -> {
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
        onShown(ad);
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        });
    }

    /** Posts what a format adds between display and hide. */
    void onShown(MaxAd ad) {
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
        listener = null;
        revenueListener = null;
        requestListener = null;
    }
}
