/*
 * Static storage and service settings for the splash ads code: fixed names, a config URL and a
 * timeout, plus a lazily created cache object that resolves the cache directory from AppContext's
 * context.
 */
package com.unity3d.splash.services.storage;

import android.content.Context;

import com.unity3d.splash.services.core.log.DeviceLog;

import java.io.File;

public class StorageConfig {
    private static com.unity3d.splash.services.a_2 splashService;
    private static com.unity3d.splash.services.core.cache.a_2 cache;
    private static long cacheSize;
    private static boolean testMode = false;
    private static boolean debugLogging;
    private static String configUrl;
    private static boolean logEnabled;
    private static boolean cacheEnabled;

    public StorageConfig() {
    }

    public static void setCache(com.unity3d.splash.services.core.cache.a_2 cache) {
        StorageConfig.cache = cache;
    }

    public static String getStoragePrefix() {
        return "UnitySplashAdsStorage-";
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
        // Passes 8 when enabled and 4 otherwise.
        DeviceLog.break_(enabled ? 8 : 4);
    }

    public static void setCacheSize(long size) {
        cacheSize = size;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static File getCacheDir() {
        // Uses the context stored in AppContext, which is null until setContext has been called.
        return getCacheFile(AppContext.getContext());
    }

    public static void setDebugLogging(boolean enabled) {
        debugLogging = enabled;
    }

    public static String getSdkVersion() {
        return "3.3.0";
    }

    public static void setCacheEnabled(boolean isCacheEnabled) {
        StorageConfig.cacheEnabled = isCacheEnabled;
    }

    public static String getWebAppPath() {
        // The page path is the cache directory plus a fixed file name.
        return getCacheDir().getAbsolutePath() + "/UnitySplashAdsWebApp.html";
    }

    public static void setSplashService(com.unity3d.splash.services.a_2 service) {
        splashService = service;
    }

    // 参数不影响返回值，始终返回 release 配置地址
    public static String getRemoteConfigUrl(String environment) {
        return "https://splash-ads.unitychina.cn/webview/release/native/config.json";
    }

    public static String getConfigUrl() {
        // The URL is computed on the first call and reused afterwards; once it is set, later calls
        // return the stored value.
        if (configUrl == null) {
            configUrl = getRemoteConfigUrl("release");
        }

        return configUrl;
    }

    public static int getTimeoutMillis() {
        return 3300;
    }

    public static File getCacheFile(Context context) {
        if (cache == null) {
            // The cache is created with a fixed name on the first call and reused afterwards,
            // unless setCache replaces it.
            setCache(new com.unity3d.splash.services.core.cache.a_2("UnitySplashAdsCache"));
        }

        return cache.for_(context);
    }

    public static boolean getLogEnabled() {
        return logEnabled;
    }
}
