/*
 * Static helpers for device build fields and this app's version name. The version lookups need
 * init to have stored an application context first; otherwise appContext is null and they throw
 * NullPointerException.
 */
package com.zaldelia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Description: AppUtils
 */
public class AppUtils {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * must init first;
     */
    public static void init(Context context) {
        // Only the application context is kept, not the passed one.
        appContext = context.getApplicationContext();
    }

    /**
     * get system version
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getVersionName() {
        return getVersionNameByPackage(appContext.getPackageName());
    }

    /**
     * Any failure, such as an unknown package, yields an empty string. A package that declares no
     * version name can give null.
     */
    public static String getVersionNameByPackage(String packageName) {
        String versionName = "";
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
        } catch (Exception ignored) {
        }
        return versionName;
    }
}
