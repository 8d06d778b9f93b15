// Stand-in for the AppLovin MAX banner view (com.applovin.mediation.ads.MaxAdView): no network; a load
// fills the view with a plain placeholder banner and calls the listeners on the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    /** The placeholder never changes, so a refresh would bring nothing new: none is scheduled. */
    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void loadAd() {
        if (destroyed) {
            return;
        }
        long start = SystemClock.elapsedRealtime();
        FullscreenAd.mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.BANNER, MaxAdFormat.BANNER.getRevenuePerImpression(),
                    SystemClock.elapsedRealtime() - start);
            removeAllViews();
            setBackgroundColor(Color.LTGRAY);
            TextView text = new TextView(getContext());
            text.setText("Ad");
            text.setTextColor(Color.BLACK);
            addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Extra parameters are only logged here; MAX sends them with the ad request.
            Log.i(FullscreenAd.TAG, "loaded banner " + adUnitId + " " + extraParameters);
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        revenueListener = null;
        removeAllViews();
    }
}
