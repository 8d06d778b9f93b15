/*
 * Static ad controller that initializes the AppLovin SDK with MAX mediation and then builds
 * banner, interstitial and rewarded ad objects. Every ad it builds shares one listener,
 * adCallback. initCallbacks must run before the SDK finishes initializing, because adCallback
 * stays null until then and each ad gets whatever value it holds at creation. Ad events flow back
 * through adCallback into the listener fields and lastShownTime. destroyAds tears the ads down and
 * clears the flag so that init can run again.
 */
package com.zaldelia.lib.ixtafen.ads2;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.zaldelia.lib.ixtafen.IxtafenApplication;
import com.zaldelia.lib.ixtafen.R;
import com.zaldelia.lib.ixtafen.ads.BannerAd;
import com.zaldelia.lib.ixtafen.ads.InterstitialAd;
import com.zaldelia.lib.ixtafen.ads.RewardedAd;
import com.zaldelia.lib.ixtafen.listener.AdListener2;
import com.zaldelia.lib.ixtafen.listener.AdListenerAdapter;
import com.zaldelia.lib.ixtafen.model.AdInfo;
import com.zaldelia.lib.ixtafen.remote.RemoteConfigManager;

import kotlin.jvm.functions.Function0;

public class AdManager2 {

    /**
     * One RemoteConfigManager is created when the class loads and shared by every caller of
     * getState.
     */
    private static final RemoteConfigManager state = new RemoteConfigManager();
    /**
     * Set to true only once the SDK reports it is initialized and loadAds has run; destroyAds sets
     * it back to false.
     */
    private static boolean initialized;
    /**
     * Pixel height of the adaptive banner, computed at the end of loadAds.
     */
    private static float bannerHeight;

    private static AdListenerAdapter adListener;
    private static AdListenerAdapter adCallback;
    private static AdListener2 rewardListener;

    private static BannerAd bannerAd;
    private static InterstitialAd interstitialAd;
    private static RewardedAd rewardedAd;

    /**
     * Wall-clock milliseconds of the most recent ad impression reported through adCallback.
     */
    private static long lastShownTime;

    public static void initCallbacks() {
        // Three events are forwarded: a display goes to rewardListener as onAdLoaded, an
        // impression records the shown time, and a request goes to adListener; other callbacks
        // keep the adapter's default behavior.
        adCallback = new AdListenerAdapter() {
            @Override
            public void onAdDisplayed(AdInfo adInfo) {
                super.onAdDisplayed(adInfo);
                if (AdManager2.rewardListener != null) {
                    AdManager2.rewardListener.onAdLoaded(adInfo);
                }
            }

            @Override
            public void onAdImpression(AdInfo adInfo) {
                super.onAdImpression(adInfo);
                AdManager2.recordShownTime();
            }

            @Override
            public void onAdRequested(AdInfo adInfo) {
                super.onAdRequested(adInfo);
                if (AdManager2.adListener != null) {
                    AdManager2.adListener.onAdRequested(adInfo);
                }
            }
        };
    }

    /**
     * Returns null for a null ad; otherwise copies unit id, network name, placement and format
     * display name into a new AdInfo.
     */
    public static AdInfo toAdInfo(MaxAd maxAd) {
        if (maxAd == null) {
            return null;
        }
        AdInfo adInfo = new AdInfo();
        adInfo.adId = maxAd.getAdUnitId();
        adInfo.name = maxAd.getNetworkName();
        adInfo.page = maxAd.getPlacement();
        adInfo.type = maxAd.getFormat().getDisplayName();
        return adInfo;
    }

    /**
     * A second call made before the first initialization completes passes this guard too, so the
     * check inside the listener is what stops loadAds from running twice.
     */
    public static void init(final Activity activity, final Function0<Void> callback) {
        if (initialized) {
            return;
        }
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        // The mediation provider is set before initializeSdk so the SDK starts in MAX mode.
        sdk.setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                if (!AdManager2.initialized && AppLovinSdk.getInstance(activity).isInitialized()) {
                    AdManager2.loadAds(activity);
                    AdManager2.initialized = true;
                }
                // The callback runs on every initialization report, even when loading was skipped
                // or the SDK is not initialized; it does not run when init returned early above.
                callback.invoke();
            }
        });
    }

    public static void recordShownTime() {
        lastShownTime = System.currentTimeMillis();
    }

    /**
     * Destroys whichever ads exist, but the fields keep their references.
     */
    public static void destroyAds() {
        if (initialized) {
            initialized = false;
            BannerAd bannerAd2 = bannerAd;
            if (bannerAd2 != null) {
                bannerAd2.destroy();
            }
            InterstitialAd interstitialAd2 = interstitialAd;
            if (interstitialAd2 != null) {
                interstitialAd2.destroy();
            }
            RewardedAd rewardedAd2 = rewardedAd;
            if (rewardedAd2 != null) {
                rewardedAd2.destroy();
            }
        }
    }

    public static RemoteConfigManager getState() {
        return state;
    }

    private static void loadAds(final Activity activity) {
        // Each ad type is created only when its own IxtafenApplication flag holds: the crashlytics
        // flag for the banner, the firebase flag for the interstitial and the ads flag for the
        // rewarded ad.
        if (IxtafenApplication.Companion.isCrashlyticsEnabled()) {
            bannerAd = new BannerAd(activity.getString(R.string.banner_unit_id));
            bannerAd.setAdListener(adCallback);
        }
        if (IxtafenApplication.Companion.isFirebaseEnabled()) {
            interstitialAd = new InterstitialAd(activity.getString(R.string.interstitial_unit_id), activity);
            interstitialAd.setAdListener(adCallback);
        }
        if (IxtafenApplication.Companion.isAdsEnabled()) {
            rewardedAd = new RewardedAd(activity.getString(R.string.rewarded_unit_id), activity);
            rewardedAd.setAdListener(adCallback);
        }
        // The height is computed even if no banner was created; the adaptive size is in dp and
        // dpToPx converts it for this activity's display.
        bannerHeight = (float) AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());
    }
}
