// Stand-in for the ralvodex ad SDK (com.ralvodex.sdk.SDKAgent). No network: onLoadAds loads one
// interstitial, one video and one banner at once; showing one calls the listener as the SDK
// would (shown, rewarded for video, closed) and loads the next; nothing real is drawn. There is
// no server, so there are no online parameters.
package com.ralvodex.sdk;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralvodex.ads.model.AdBase;

import java.util.HashSet;
import java.util.Set;

public class SDKAgent {
    private static final String TAG = "SDKAgent";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = new HashSet<>();
    private static AdListener listener = new AdListener();
    private static boolean bannerShown;
    static boolean autoShowPolicy = true;
    static boolean policyResult;
    static boolean transparentNavBar;
    static boolean homeShowInterstitial = true;
    static boolean versionCheckEnable = true;

    public static String getOnlineParam(String key) {
        return null;
    }

    public static void autoShowPolicy(boolean show) {
        autoShowPolicy = show;
    }

    public static void setPolicyResult(boolean accepted) {
        policyResult = accepted;
    }

    public static void setTransparentNavBar(boolean transparent) {
        transparentNavBar = transparent;
    }

    public static void setHomeShowInterstitial(boolean show) {
        homeShowInterstitial = show;
    }

    public static void setVersionCheckEnable(boolean enable) {
        versionCheckEnable = enable;
    }

    public static void setAdListener(AdListener adListener) {
        listener = adListener == null ? new AdListener() : adListener;
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + activity);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity);
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity);
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy " + activity);
    }

    public static void onLoadAds(Activity activity) {
        load("interstitial");
        load("video");
        load("banner");
    }

    private static void load(String type) {
        main.post(() -> {
            AdBase ad = ad(type, "main");
            listener.onAdStartLoad(ad);
            loaded.add(type);
            listener.onAdLoadSucceeded(ad);
        });
    }

    private static AdBase ad(String type, String page) {
        return new AdBase(type + "_standin", type, "standin", page);
    }

    private static void show(String type, String page) {
        main.post(() -> {
            AdBase ad = ad(type, page);
            if (!loaded.remove(type)) {
                listener.onAdNoFound(ad);
                return;
            }
            listener.onAdShow(ad);
            if ("video".equals(type)) {
                listener.onRewarded(ad);
            }
            listener.onAdClosed(ad);
            load(type);
        });
    }

    public static void showInterstitial(String page) {
        show("interstitial", page);
    }

    public static void showVideo(String page) {
        show("video", page);
    }

    public static void showBanner(Activity activity, int gravity, float translationY) {
        main.post(() -> {
            AdBase ad = ad("banner", "main");
            if (!loaded.contains("banner")) {
                listener.onAdNoFound(ad);
                return;
            }
            bannerShown = true;
            listener.onAdShow(ad);
        });
    }

    public static boolean hasInterstitial(String page) {
        return loaded.contains("interstitial");
    }

    public static boolean hasVideo(String page) {
        return loaded.contains("video");
    }

    public static boolean hasBanner(String page) {
        return loaded.contains("banner");
    }

    public static void hideInterstitial(Activity activity) {
    }

    public static void hideBanner(Activity activity) {
        bannerShown = false;
    }

    /** The height of a shown banner in pixels (50 dp), 0 while none is shown. */
    public static int getAdmobBannerHeight() {
        return bannerShown ? Math.round(50 * Resources.getSystem().getDisplayMetrics().density) : 0;
    }
}
