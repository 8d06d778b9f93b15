/*
 * Collects, by reflection and without compile-time dependencies, the version strings of the app's
 * own modules and of third-party ad, attribution, analytics and config libraries into a shared
 * map. init runs only in debug builds: it waits three seconds on a background executor, then
 * collects. Results go into versions and, on the first run only, into a named preferences store.
 * getVersion reads the in-memory map, and getValue reads the stored copy. Libraries absent from
 * the app get null.
 */
package com.ixtafen.lib.console;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.util.SdkExecutor;
import com.ixtafen.lib.core.util.SharedPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SdkVersions {
    /**
     * Wrapped as synchronized because it is filled on the executor thread and may be read from
     * others. Values are null for libraries not found.
     */
    public static Map<String, String> versions = Collections.synchronizedMap(new HashMap<>());
    /**
     * Volatile so a reader on another thread sees the store once collectVersions assigns it. It is
     * null until then, which getValue treats as no value.
     */
    public static volatile SharedPrefs store;

    /**
     * Reads a private static instance field through setAccessible and calls its public getVersion.
     * Returns null if the class, field or method is missing, if the field is still null, or if the
     * call throws.
     */
    private static String getYfAnalyticsVersion() {
        String v = null;

        try {
            Class<?> cls = Class.forName("com.zenratra.sdk.dataacqu.YFDataAgent");
            Field field = cls.getDeclaredField("analyticsSDK");

            field.setAccessible(true);
            Object instance = field.get(null);
            if (instance != null) {
                // String.valueOf turns a null return into the text "null" rather than null.
                v = String.valueOf(instance.getClass().getMethod("getVersion").invoke(instance));
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
        }

        return v;
    }

    private static void collectVersions(Context context) {
        // Each lookup is independent and returns null on failure, so one missing module doesn't
        // stop the rest.
        String ixtafenAdCard = readStaticField("com.ixtafen.ad.card.BuildConfig", "VERSION_NAME");
        String ixtafenSdk = readStaticField("com.ixtafen.lib.sdk.BuildConfig", "VERSION_NAME");
        String ixtafenCore = readStaticField("com.ixtafen.lib.core.BuildConfig", "VERSION_NAME");
        String ixtafenEvent = readStaticField("com.ixtafen.lib.event.BuildConfig", "VERSION_NAME");
        String ixtafenConfig = readStaticField("com.ixtafen.lib.config.BuildConfig", "VERSION_NAME");
        String ixtafenAd = readStaticField("com.ixtafen.lib.ad.BuildConfig", "VERSION_NAME");
        String ixtafenLog = readStaticField("com.ixtafen.lib.log.BuildConfig", "VERSION_NAME");
        String ixtafenUnionConfig = readStaticField("com.ixtafen.lib.union.config.BuildConfig", "VERSION_NAME");
        String ixtafenConsole = readStaticField("com.ixtafen.lib.console.BuildConfig", "VERSION_NAME");
        String ixtafenRate = readStaticField("com.ixtafen.lib.rate.BuildConfig", "VERSION_NAME");
        String ixtafenBilling = readStaticField("com.ixtafen.lib.billing.BuildConfig", "VERSION_NAME");
        String ixtafenBillingGoogle = readStaticField("com.ixtafen.lib.billing.google.BuildConfig", "VERSION_NAME");
        String ixtafenBillingHuawei = readStaticField("com.ixtafen.lib.billing.huawei.BuildConfig", "VERSION_NAME");

        String applovin = readStaticField("com.applovin.sdk.AppLovinSdk", "VERSION");
        String bytedance = getTouTiaoVersion();
        String chartboost = readStaticMethod("com.chartboost.sdk.Chartboost", "getSDKVersion");
        String facebook = readStaticField("com.facebook.ads.BuildConfig", "VERSION_NAME");
        String fyber = readStaticMethod("com.fyber.inneractive.sdk.external.InneractiveAdManager", "getVersion");
        // GoogleAdManager and Google call the same method, so both keys get the same value.
        String googleAdManager = readStaticMethod("com.google.android.gms.ads.MobileAds", "getVersionString");
        String google = readStaticMethod("com.google.android.gms.ads.MobileAds", "getVersionString");
        String inmobi = readStaticMethod("com.inmobi.sdk.InMobiSdk", "getVersion");
        String ironsource = readStaticMethod("com.ironsource.mediationsdk.utils.IronSourceUtils", "getSDKVersion");
        String mintegral = readStaticField("com.mbridge.msdk.out.MBConfiguration", "SDK_VERSION");
        String smooth = readStaticMethod("com.smaato.sdk.core.SmaatoSdk", "getVersion");
        String tapjoy = readStaticMethod("com.tapjoy.Tapjoy", "getVersion");
        String unityAds = readStaticMethod("com.unity3d.ads.UnityAds", "getVersion");
        String vungle = readStaticField("com.vungle.warren.BuildConfig", "VERSION_NAME");

        String adjust = readStaticMethod("com.adjust.sdk.Adjust", "getSdkVersion");

        // analysis
        String umengAnalysis = readStaticField("com.umeng.common.AnalyticsSdkVersion", "SDK_VERSION");
        // Read from a properties resource rather than from a class.
        String firebaseAnalysis = readProperty("firebase-analytics.properties", "version");

        // config
        String umengConfig = readStaticMethod("com.umeng.cconfig.UMRemoteConfig", "getVersion");
        String firebaseConfig = readStaticField("com.google.firebase.remoteconfig.BuildConfig", "VERSION_NAME");

        // YF
        String ysAnalysis = getYfAnalyticsVersion();

        versions.put("IxtafenAdCard", ixtafenAdCard);
        versions.put("IxtafenSdk", ixtafenSdk);
        versions.put("IxtafenCore", ixtafenCore);
        versions.put("IxtafenEvent", ixtafenEvent);
        versions.put("IxtafenConfig", ixtafenConfig);
        versions.put("IxtafenAd", ixtafenAd);
        versions.put("IxtafenLog", ixtafenLog);
        versions.put("IxtafenUnionConfig", ixtafenUnionConfig);
        versions.put("IxtafenConsole", ixtafenConsole);
        versions.put("IxtafenRate", ixtafenRate);
        versions.put("IxtafenBilling", ixtafenBilling);
        versions.put("IxtafenBilling-Google", ixtafenBillingGoogle);
        versions.put("IxtafenBilling-Huawei", ixtafenBillingHuawei);

        versions.put("Applovin", applovin);
        versions.put("Bytedance", bytedance);
        versions.put("Chartboost", chartboost);
        versions.put("Facebook", facebook);
        versions.put("Fyber", fyber);
        versions.put("GoogleAdManager", googleAdManager);
        versions.put("Google", google);
        versions.put("Inmobi", inmobi);
        versions.put("Ironsource", ironsource);
        versions.put("Mintegral", mintegral);
        versions.put("Smooto", smooth);
        versions.put("Tapjoy", tapjoy);
        versions.put("UnityAds", unityAds);
        versions.put("Vungle", vungle);

        versions.put("Adjust", adjust);

        versions.put("Umeng-Analytics", umengAnalysis);
        versions.put("Firebase-Analytics", firebaseAnalysis);

        versions.put("Umeng-Config", umengConfig);
        versions.put("Firebase-Config", firebaseConfig);

        versions.put("YF-Analytics", ysAnalysis);

        // Assigned only after the whole map is filled, so getValue sees nothing until collection
        // has finished.
        store = SharedPrefs.getNamed(context, "sdk_version");
        // Versions are persisted only once, keyed on whether IxtafenSdk exists; later runs keep
        // the first stored values even after SDK upgrades.
        if (!store.contains("IxtafenSdk")) {
            for(String key : versions.keySet()) {
                String value = versions.get(key);
                store.setString(key, value);
            }
        }
    }

    @Nullable
    public static String getValue(String key){
        // Reads the persisted copy, which may date from an earlier run. Returns null before
        // collection, or for a key never stored.
        return store != null ? store.readString(key, null) : null;
    }

    /**
     * Calls the static getAdManager, then getSDKVersion on the returned object. Returns null if a
     * class or method is missing, the manager is null or a call throws.
     */
    private static String getTouTiaoVersion() {
        String v = null;

        try {
            Class<?> cls = Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
            Object instance = cls.getMethod("getAdManager").invoke(null);
            if (instance != null) {
                v = String.valueOf(instance.getClass().getMethod("getSDKVersion").invoke(instance));
            }
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
        }

        return v;
    }

    @Nullable
    public static String getVersion(String key) {
        // Returns null both for a library that isn't present and before collection has run, with
        // no way to tell which.
        return versions.get(key);
    }

    @Nullable
    public static String readProperty(String assetName, String key) {
         Properties properties = new Properties();

        try {
            // The leading slash makes the name absolute, so "firebase-analytics.properties" is
            // looked up at the classpath root, not beside this class's package. Returns null when
            // the resource is absent, the key is missing or reading fails.
            InputStream in = SdkVersions.class.getResourceAsStream("/" + assetName);
            if (in != null) {
                properties.load(in);
                in.close();
                return properties.getProperty(key);
            }
        } catch (IOException e) {
        }

        return null;
    }

    @Nullable
    private static String readStaticField(String className, String field) {
        try {
            Class<?> cls = Class.forName(className);
            return  String.valueOf(cls.getField(field).get(null));
        } catch (ClassNotFoundException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        return null;
    }

    @Nullable
    private static String readStaticMethod(String className, String field) {
        try {
            Class<?> cls = Class.forName(className);
            return String.valueOf(cls.getMethod(field).invoke(null));
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
        }

        return null;
    }

    static void init(Context context) {
        // Outside debug builds nothing is collected, so getVersion and getValue return null for
        // the whole process.
        if (!IxtafenSdk2.isDebug()) return;
        SdkExecutor.execute(() -> {
            try {
                // Sleeps 3000 ms on the executor thread, so the calling thread isn't held. If
                // interrupted, it prints the trace and collects at once.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            collectVersions(context);
        });
    }
}
