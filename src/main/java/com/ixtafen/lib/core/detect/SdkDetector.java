/*
 * Reports whether optional libraries are bundled by passing fixed class names to
 * ClassPresence.isClassPresent, whose per-name cache makes repeated checks cheap. Many checks also
 * need a flag from IxtafenSdk2.getLocalConfig().getPluginConfig(), so they hold only when the
 * class loads and the local config enables it. In those combined checks the left operand of &&
 * decides what is skipped: a class check on the left avoids reading the config, and a flag on the
 * left avoids the class lookup.
 */
package com.ixtafen.lib.core.detect;

import com.ixtafen.lib.core.IxtafenSdk2;

/** SDK Detector. */
public class SdkDetector {
    public static boolean hasRalvodexAgent() {
        return ClassPresence.isClassPresent("com.ralvodex.sdk.SDKAgent");
    }

    /**
     * True only when the Umeng analytics class loads, the isUmeng flag is set and UMCrashUtils
     * loads; the crash lookup is skipped if either earlier check fails.
     */
    public static boolean hasUmengAndCrash() {
        return hasUmengAnalyticsConfig() && hasUmengCrash();
    }

    /**
     * Needs the Firebase Analytics class and the isFirebase flag, the same flag that
     * hasRemoteConfigAndPolicy reads.
     */
    public static boolean hasFirebaseAnalyticsAndPolicy() {
        return hasFirebaseAnalytics() && IxtafenSdk2.getLocalConfig().getPluginConfig().isFirebase();
    }

    public static boolean hasUmengRemoteConfig() {
        return hasUmengRemoteConfigSettings() && IxtafenSdk2.getLocalConfig().getPluginConfig().isUmeng();
    }

    /**
     * Reads the isYfEvent flag first and then checks only the YFDataAgent class; no Firebase class
     * is looked up, and when the flag is false no lookup happens.
     */
    public static boolean hasFirebaseRemoteConfigAndData() {
        return IxtafenSdk2.getLocalConfig().getPluginConfig().isYfEvent() && hasZenratraDataAgent();
    }

    /**
     * Needs the isArs flag and the VerifyHelper class; no billing class is checked here.
     */
    public static boolean hasBillingAndVerify() {
        return IxtafenSdk2.getLocalConfig().getPluginConfig().isArs() && hasRalvodexVerify();
    }

    public static boolean hasIxtafenEasy() {
        return ClassPresence.isClassPresent("com.ixtafen.easy.SDKEasy");
    }

    public static boolean hasFirebaseCrashlytics() {
        return ClassPresence.isClassPresent("com.google.firebase.crashlytics.FirebaseCrashlytics");
    }

    /**
     * Needs the Adjust class and the isAdjust flag; no Unity class is looked up.
     */
    public static boolean hasAdjustAndUnityConfig() {
        return hasAdjust() && IxtafenSdk2.getLocalConfig().getPluginConfig().isAdjust();
    }

    public static boolean hasRemoteConfigAndPolicy() {
        return hasFirebaseRemoteConfig() && IxtafenSdk2.getLocalConfig().getPluginConfig().isFirebase();
    }

    public static boolean hasHmsAds() {
        return ClassPresence.isClassPresent("com.huawei.hms.ads.HwAds");
    }

    public static boolean hasAdjust() {
        return ClassPresence.isClassPresent("com.adjust.sdk.Adjust");
    }

    public static boolean hasAgConnectConfig() {
        return ClassPresence.isClassPresent("com.huawei.agconnect.remoteconfig.AGConnectConfig");
    }

    public static boolean hasAdjustOaidAndUnity() {
        return hasAdjustOaid() && IxtafenSdk2.getLocalConfig().getPluginConfig().isAdjust();
    }

    /**
     * Gives the same result as hasRalvodexAgent and shares its cached lookup.
     */
    public static boolean hasRalvodex() {
        return hasRalvodexAgent();
    }

    public static boolean hasAdjustImeiAndUnity() {
        return hasAdjustImei() && IxtafenSdk2.getLocalConfig().getPluginConfig().isAdjust();
    }

    public static boolean hasRalvodexVerify() {
        return ClassPresence.isClassPresent("com.ralvodex.sdk.purchase.VerifyHelper");
    }

    public static boolean hasGoogleMediationTestSuite() {
        return ClassPresence.isClassPresent("com.google.android.ads.mediationtestsuite.MediationTestSuite");
    }

    public static boolean hasZenratraDataAgent() {
        return ClassPresence.isClassPresent("com.zenratra.sdk.dataacqu.YFDataAgent");
    }

    public static boolean hasUmengAnalytics() {
        return ClassPresence.isClassPresent("com.umeng.analytics.MobclickAgent");
    }

    /**
     * True if either the Google Play billing client or the Huawei IAP client loads; the IAP lookup
     * runs only when the billing client is absent.
     */
    public static boolean hasBillingOrHms() {
        return ClassPresence.isClassPresent("com.android.billingclient.api.BillingClient") ||
                ClassPresence.isClassPresent("com.huawei.hms.iap.IapClient");
    }

    /**
     * Reads only the local config's auto-event flag, with no class check.
     */
    public static boolean hasAutoEvent() {
        return IxtafenSdk2.getLocalConfig().isAutoEvent();
    }

    public static boolean hasApplovinUnityAdapter() {
        return ClassPresence.isClassPresent("com.applovin.mediation.adapters.UnityAdsMediationAdapter");
    }

    /**
     * Passes if either MDID core class loads, trying MainMdidSdk first.
     */
    public static boolean hasMiitMdid() {
        return ClassPresence.isClassPresent("com.bun.miitmdid.core.MainMdidSdk") ||
                ClassPresence.isClassPresent("com.bun.miitmdid.core.MdidSdk");
    }

    public static boolean hasUmengCrash() {
        return ClassPresence.isClassPresent("com.umeng.umcrash.UMCrashUtils");
    }

    public static boolean hasPrivacyDialog() {
        return ClassPresence.isClassPresent("com.ixtafen.common.PrivatePolicyDialog");
    }

    public static boolean hasEwPolicy() {
        return ClassPresence.isClassPresent("com.ixtafen.policy.EwPolicySDK");
    }

    public static boolean hasIxtafenConsole() {
        return ClassPresence.isClassPresent("com.ixtafen.lib.console.IxtafenConsole");
    }

    public static boolean hasSdkX() {
        return ClassPresence.isClassPresent("com.ixtafen.sdkx.SdkXComponent");
    }

    public static boolean hasAdjustImei() {
        return ClassPresence.isClassPresent("com.adjust.sdk.imei.AdjustImei");
    }

    public static boolean hasFirebaseAnalytics() {
        return ClassPresence.isClassPresent("com.google.firebase.analytics.FirebaseAnalytics");
    }

    public static boolean hasUmengAnalyticsConfig() {
        return hasUmengAnalytics() && IxtafenSdk2.getLocalConfig().getPluginConfig().isUmeng();
    }

    public static boolean hasAdjustOaid() {
        return ClassPresence.isClassPresent("com.adjust.sdk.oaid.AdjustOaid");
    }

    public static boolean hasFirebaseRemoteConfig() {
        return ClassPresence.isClassPresent("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
    }

    public static boolean hasUmengRemoteConfigSettings() {
        return ClassPresence.isClassPresent("com.umeng.cconfig.RemoteConfigSettings");
    }

    /**
     * The isBilling flag is read first, so hasBillingOrHms runs no class lookups when billing is
     * off in config.
     */
    public static boolean hasPrivacyAndBilling() {
        return IxtafenSdk2.getLocalConfig().getPluginConfig().isBilling() && hasBillingOrHms();
    }

    public static boolean hasAnythink() {
        return ClassPresence.isClassPresent("com.anythink.core.api.ATSDK");
    }

    public static boolean hasUnityAdapter() {
        return ClassPresence.isClassPresent("com.google.ads.mediation.unity.UnityAdapter");
    }
}
