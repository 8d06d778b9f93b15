/*
 * Gathers app and device details at startup and writes them into the shared
 * EventDataManager.cacheUtils store, where PresetFieldsManager reads them for each event. appinfos
 * caches the advertising id asynchronously, the EAS_APP_ID value, the device id, version name,
 * device type, screen size and store name, then sets the test-device flag on a background thread.
 * getDid picks a lasting device id in a fixed order: cached _did, cached __gaid, a third-party id
 * fetched by reflection, then a random UUID. It stores the chosen value as _did.
 */
package com.zenratra.sdk.dataacqu.manager;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zenratra.sdk.dataacqu.EventDataUtils;
import com.zenratra.sdk.dataacqu.LogUtils;
import com.zenratra.sdk.dataacqu.utils.OaidUtils;
import com.zenratra.sdk.dataacqu.utils.ThreadPoolsUtils;
import com.zenratra.utils.AppUtils;
import com.zenratra.utils.PlayServicesUtils;

import java.lang.reflect.Method;
import java.util.UUID;

public class AppInfo {

    private static AppInfo instance;
    /**
     * Stays false until the background task at the end of appinfos finishes; PresetFieldsManager
     * turns true into __environment 0 and false into 1.
     */
    public boolean testDeviceDebugModle = false;

    /**
     * Lazily creates the shared instance on first call; PresetFieldsManager reads
     * testDeviceDebugModle through it.
     */
    public static AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    //收集应用与设备信息
    public void appinfos(Application application) {

        // The lookup runs only when no id is cached and reports through a listener, so the value
        // can reach the cache after appinfos returns; events built before then send an empty
        // __gaid.
        if (EventDataManager.cacheUtils.getString("__gaid") == null) {
            PlayServicesUtils.getPlayAdId(application, new PlayServicesUtils.PlayAdIdReadListener() {
                @Override
                public void onPlayAdIdRead(String googleAdId) {
                    // Empty ids and ids containing "0000" are not cached, so the lookup runs again
                    // on the next appinfos call.
                    if (!TextUtils.isEmpty(googleAdId) && !googleAdId.contains("0000")) {
                        EventDataManager.cacheUtils.put("__gaid", googleAdId);
                    }
                }
            });
        }


        // A cached app id wins; the EAS_APP_ID value from AppUtils.getMetaDataInApp is read and
        // cached only when nothing is stored, and a missing value is logged as an error and left
        // uncached.
        String easAppId = EventDataManager.cacheUtils.getString("EAS_APP_ID");
        if (easAppId == null) {
            easAppId = AppUtils.getMetaDataInApp(application, "EAS_APP_ID");
            if (easAppId != null) {
                EventDataManager.cacheUtils.putString("EAS_APP_ID", easAppId);
                LogUtils.d(" eas_app_id: " + easAppId);
            } else {
                LogUtils.e(" eas_app_id is null.");
            }
        } else {
            LogUtils.d(" eas_app_id: " + easAppId);
        }

        // getDid runs before the asynchronous advertising id above may have arrived, so on a first
        // launch _did can settle on the reflected id or a UUID, and that choice stays cached.
        LogUtils.d(" did: " + getDid(application));
        LogUtils.d(" adjustAdId: " + getAdjustAdId());

        // Holds the version name string despite the field name; "8888" stands in when it can't be
        // read, so __current_version isn't null once this has run.
        EventDataManager.versionCode = AppUtils.getVersionName(application);
        if (EventDataManager.versionCode == null) {
            EventDataManager.versionCode = "8888";
        }
        LogUtils.d(" versionCode: " + EventDataManager.versionCode);

        if (isPad(application)) {
            EventDataManager.cacheUtils.putString("__device_type", "pad");
        } else {
            EventDataManager.cacheUtils.putString("__device_type", "phone");
        }

        // Raw pixel sizes of the display metrics at this moment, so they follow the current
        // orientation; they are cached once and not refreshed.
        DisplayMetrics dm = application.getResources().getDisplayMetrics();
        int ww = dm.widthPixels;//屏幕的宽
        int hh = dm.heightPixels;//屏幕的高
        EventDataManager.cacheUtils.putInt("__dpi_w", ww);
        EventDataManager.cacheUtils.putInt("__dpi_h", hh);

        // getOAID is called only when checkOaidClass returns true, and its return value is
        // discarded; events get __oaid only from the cache.
        boolean isAccessOaid = EventDataUtils.checkOaidClass();
        LogUtils.d(" is access oaid: " + isAccessOaid);
        if (isAccessOaid) {
            OaidUtils.getOAID();
        }

        // Unlike the app id, the store value is re-read and overwritten on every call; when it is
        // missing, any earlier cached value stays.
        String app_store = AppUtils.getMetaDataInApp(application, "APP_STORE");
        if (app_store != null) {
            EventDataManager.cacheUtils.putString("APP_STORE", app_store);
            LogUtils.d(" APP_STORE: " + app_store);
        } else {
            LogUtils.d(" APP_STORE is null.");
        }

        ThreadPoolsUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Uses EventDataManager.mContext rather than the application argument, so that
                // field must be set before this task runs.
                testDeviceDebugModle = EventDataUtils.isTestDeviceDebugModle(EventDataManager.mContext);
            }
        });
    }

    /**
     * Masks screenLayout to its size class and treats large or extra-large as a tablet; a normal
     * screen (size 2) is below large (3) and gives false.
     */
    private static boolean isPad(Context c) {
        return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Loads the class by name and calls a static method on it; Class.forName throws when the class
     * isn't on the classpath, and getAdjustAdId catches that.
     */
    private Object invokeStaticMethod(String className, String methodName, Class[] args, Object... argvs) throws Exception {
        Class c = Class.forName(className);
        return invokeMethod(c, methodName, null, args, argvs);
    }

    /**
     * Class.getMethod finds public methods, including inherited ones, and throws
     * NoSuchMethodException when none matches; a null obj makes invoke a static call.
     */
    private Object invokeMethod(Class c, String methodName, Object obj,
                                Class[] args, Object... argvs) throws Exception {
        Method method = c.getMethod(methodName, args);
        if (null == method) {
            return null;
        }

        return method.invoke(obj, argvs);
    }

    /**
     * Returns the cached _adjust_id, else fetches the id by reflection and caches it; if the class
     * is absent or the call throws, it prints the stack trace and returns null, so the lookup is
     * retried on the next call.
     */
    private String getAdjustAdId() {
        String adjustId = EventDataManager.cacheUtils.getString("_adjust_id");

        if (adjustId != null) {
            return adjustId;
        } else {
            try {
                String adid = (String) invokeStaticMethod("com.adjust.sdk.Adjust", "getAdid", null, new Class[]{});
                EventDataManager.cacheUtils.putString("_adjust_id", adid);
                return adid;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getDid(Context application) {
        String did = EventDataManager.cacheUtils.getString("_did");
        if (did != null) {
            return did;
        } else {
            // The advertising id is read from the cache only, never fetched here; getAdjustAdId
            // runs even when __gaid wins, which may cache _adjust_id as a side effect.
            did = EventDataManager.cacheUtils.getString("__gaid");
            String adid = getAdjustAdId();

            if (did != null) {
                EventDataManager.cacheUtils.putString("_did", did);
                return did;
            } else if (adid != null) {
                EventDataManager.cacheUtils.putString("_did", adid);
                return adid;
            } else {
                // Last resort: a fresh UUID, cached in _did so later calls return the same value
                // while the cache lasts.
                did = UUID.randomUUID().toString();
                EventDataManager.cacheUtils.putString("_did", did);
                return did;
            }
        }
    }
}
