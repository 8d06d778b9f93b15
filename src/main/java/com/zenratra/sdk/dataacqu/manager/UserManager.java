/*
 * Builds the field maps that user-profile events carry: preset fields chosen by event type, and
 * system fields covering event time, identifiers, versions and a random per-event id. A lazily
 * created singleton holds one reused system-fields map and the elapsedRealtime taken by the latest
 * getUserSystemFieldsMap call. getUserPresetFieldsMap reads that same elapsedRealtime for the
 * first-start time, so calling getUserSystemFieldsMap first gives both maps one clock reading;
 * otherwise it uses 0 or an older reading. Most values come from EventDataManager.cacheUtils
 * lookups, and a missing value usually becomes an empty string.
 */
package com.zenratra.sdk.dataacqu.manager;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenratra.sdk.dataacqu.EventDataUtils;
import com.zenratra.sdk.dataacqu.LogUtils;
import com.zenratra.sdk.dataacqu.constant.FieldConstant;
import com.zenratra.sdk.dataacqu.utils.TimeCalibrationUtil;
import com.zenratra.utils.AppUtils;
import com.zenratra.utils.EncryptUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class UserManager {

    /**
     * Created on the first getInstance call, and no shown code resets it, so every caller shares
     * one instance and its state.
     */
    private static UserManager instance;
    /**
     * Every getUserSystemFieldsMap call fills and returns this same map, and keys are only put,
     * never removed, so each call overwrites the entries a caller got from the previous one.
     */
    private HashMap<String, Object> mSystemFieldsMap = new HashMap<>();
    /**
     * Boot-relative milliseconds from the latest getUserSystemFieldsMap call, and 0 before any
     * call; the preset method turns it into the first-start time.
     */
    private long elapsedRealtime = 0;

    /*
     * @return UserManager instance
     */
    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /*
     * get User Preset Fields Map
     */
    public Map<String, Object> getUserPresetFieldsMap(Context context, String eventType, boolean isUserSet) {
        // A new map is built per call, and IS_SDK is always present, so an unknown event type, a
        // non-first start or isUserSet false yields a map with only that entry.
        Map<String, Object> appMap = new HashMap<>();
        // IS_SDK
        appMap.put(FieldConstant.IS_SDK.getName(), isUserSet);
        if ("user_setonce".equals(eventType)) {
            // 第一次打开app
            if (EventDataUtils.isFirstStartApp()) {
                EventDataManager.cacheUtils.put("first_start_app", "1");
                boolean is_calibration_time = EventDataManager.cacheUtils.getBoolean("is_calibration_time");
                // TimeCalibrationUtil converts the stored boot-relative reading to a time in
                // milliseconds, and integer division turns it into whole seconds, e.g.
                // 1700000000999 becomes 1700000000.
                long _first_start_time = TimeCalibrationUtil.getTime(elapsedRealtime) / 1000;
                appMap.put(FieldConstant.__FIRST_START_TIME.getName(), _first_start_time);
                // The calibration flag picks both the ISCHECK value sent and the cache key, so
                // calibrated and uncalibrated first-start times are kept under separate keys.
                if (is_calibration_time) {
                    appMap.put(FieldConstant.FIRST_START_TIME_ISCHECK.getName(), "1");
                    EventDataManager.cacheUtils.putLong("__first_start_time", _first_start_time);
                } else {
                    appMap.put(FieldConstant.FIRST_START_TIME_ISCHECK.getName(), "0");
                    EventDataManager.cacheUtils.putLong("__first_start_time_not_check", _first_start_time);
                }
                // 插入_geo_cty和APP_STORE字段
                String _geo_cty = EventDataManager.cacheUtils.getString("_geo_cty");
                // Only null falls back to "", so an empty cached region string is sent as it is.
                if (_geo_cty != null) {
                    appMap.put(FieldConstant.__REG.getName(), _geo_cty);
                    LogUtils.d("__REG: " + _geo_cty);
                } else {
                    appMap.put(FieldConstant.__REG.getName(), "");
                    LogUtils.d("__REG: ");
                }

                // APP_STORE
                String _APP_STORE = EventDataManager.cacheUtils.getString("APP_STORE");
                if (_APP_STORE != null) {
                    appMap.put(FieldConstant.__STORE.getName(), _APP_STORE);
                    LogUtils.d("Get __STORE: " + _APP_STORE);
                } else {// default
                    appMap.put(FieldConstant.__STORE.getName(), "");
                    LogUtils.d("Get __STORE: ");
                }
                // FIRST_VERSION
                String __FIRST_VERSION = AppUtils.getVersionName(context);
                appMap.put(FieldConstant.__FIRST_VERSION.getName(), __FIRST_VERSION);
                LogUtils.d("Get __FIRST_VERSION: " + __FIRST_VERSION);
            }
        } else if ("user_add".equals(eventType)) {
            // __ACTIVITE_DAYS 每次加1
            if (isUserSet) {
                // A fixed increment of 1 is sent, and only when isUserSet is true.
                appMap.put(FieldConstant.__ACTIVITE_DAYS.getName(), 1);
                LogUtils.d("Get __ACTIVITE_DAYS: 1");
            }
        } else if ("user_set".equals(eventType)) {
            // __BID
            if (isUserSet) {
                // Unlike the system map, a missing __bid adds no key here rather than an empty
                // value.
                String __bid = EventDataManager.cacheUtils.getString("__bid");
                if (__bid != null) {
                    appMap.put(FieldConstant.__BID.getName(), __bid);
                    LogUtils.d("Get __BID: " + __bid);
                }
            }
        }
        return appMap;
    }

    /*
     * get User System Fields Map
     */
    public Map<String, Object> getUserSystemFieldsMap(Context context) {
        // Any exception stops the remaining steps; the map is still returned, holding the entries
        // set so far plus those left from earlier calls.
        try {
            boolean is_calibration_time = EventDataManager.cacheUtils.getBoolean("is_calibration_time");
            // 记录事件发生的时间
            elapsedRealtime = SystemClock.elapsedRealtime();
            long _eventTime = TimeCalibrationUtil.getTime(elapsedRealtime);
            // The same calibrated time is stored twice, as seconds and as milliseconds, e.g. 1500
            // ms gives __EVENT_TIME 1 and __EVENT_MS 1500, since the division truncates.
            mSystemFieldsMap.put(FieldConstant.__EVENT_TIME.getName(), _eventTime / 1000);
            mSystemFieldsMap.put(FieldConstant.__EVENT_MS.getName(), _eventTime);
            mSystemFieldsMap.put(FieldConstant.ELAPSED_REALTIME.getName(), elapsedRealtime);
            if (is_calibration_time) {
                mSystemFieldsMap.put(FieldConstant.SDK_TIME_ISCHECK.getName(), "1");
                LogUtils.d("Get  __EVENT_TIME: " + _eventTime + " SDK_TIME_ISCHECK: " + 1);
            } else {
                mSystemFieldsMap.put(FieldConstant.SDK_TIME_ISCHECK.getName(), "0");
                LogUtils.d("Get  __EVENT_TIME: " + _eventTime + " SDK_TIME_ISCHECK: " + 0);
            }
            mSystemFieldsMap.put(FieldConstant.__SDK_SEND_TIME.getName(), "");
            // __APPID
            String EAS_APPID = EventDataManager.cacheUtils.getString("EAS_APP_ID");
            if (EAS_APPID != null) {
                mSystemFieldsMap.put(FieldConstant.__APPID.getName(), EAS_APPID);
                LogUtils.d(" __APPID : " + EAS_APPID);
            } else {
                mSystemFieldsMap.put(FieldConstant.__APPID.getName(), "");
                LogUtils.d(" __APPID : ");
            }
            String __PKG_NAME = AppUtils.getPackageName(context);
            mSystemFieldsMap.put(FieldConstant.__PKG_NAME.getName(), __PKG_NAME);
            LogUtils.d("__PKG_NAME : " + __PKG_NAME);
            // __FID
            String __FID = EventDataManager.cacheUtils.getString("__fid");
            // Here null and "" both become "", while the other IDs test only null; the same
            // emptiness test below decides whether __FID goes into __NONE_ID.
            if (!TextUtils.isEmpty(__FID)) {
                mSystemFieldsMap.put(FieldConstant.__FID.getName(), __FID);
                LogUtils.d(" __FID: " + __FID);
            } else {
                mSystemFieldsMap.put(FieldConstant.__FID.getName(), "");
                LogUtils.d(" __FID: ");
            }

            // __BID
            String __BID = EventDataManager.cacheUtils.getString("__bid");
            if (__BID != null) {
                mSystemFieldsMap.put(FieldConstant.__BID.getName(), __BID);
                LogUtils.d(" __BID: " + __BID);
            } else {
                mSystemFieldsMap.put(FieldConstant.__BID.getName(), "");
                LogUtils.d(" __BID: ");
            }

            // __DID
            String __DID = EventDataManager.cacheUtils.getString("_did");
            if (__DID != null) {
                mSystemFieldsMap.put(FieldConstant.__DID.getName(), __DID);
                LogUtils.d(" __DID: " + __DID);
            } else {
                mSystemFieldsMap.put(FieldConstant.__DID.getName(), "");
                LogUtils.d(" __DID: ");
            }

            // __THIRD_PARTY_ID
            String __THIRD_PARTY_ID = EventDataManager.cacheUtils.getString("_adjust_id");

            if (__THIRD_PARTY_ID != null) {
                mSystemFieldsMap.put(FieldConstant.__THIRD_PARTY_ID.getName(), __THIRD_PARTY_ID);
                LogUtils.d(" __THIRD_PARTY_ID: " + __THIRD_PARTY_ID);
            } else {
                mSystemFieldsMap.put(FieldConstant.__THIRD_PARTY_ID.getName(), "");
                LogUtils.d(" __THIRD_PARTY_ID: ");
            }

            // __LIFETIME_SESSION_ID
            long user_lifetime_session_id = EventDataUtils.addSessionId("user_lifetime_session_id");
            mSystemFieldsMap.put(FieldConstant.__LIFETIME_SESSION_ID.getName(), user_lifetime_session_id);
            LogUtils.d("Get user_lifetime_session_id: " + user_lifetime_session_id);

            //  __PLATFORM   1:android
            mSystemFieldsMap.put(FieldConstant.__PLATFORM.getName(), 1);

            // __CURRENT_VERSION
            mSystemFieldsMap.put(FieldConstant.__CURRENT_VERSION.getName(), EventDataManager.versionCode);
            LogUtils.d("Get __CURRENT_VERSION: " + EventDataManager.versionCode);

            // __SDK_VERSION
            String SDK_VERSION = "2.3.1";
            mSystemFieldsMap.put(FieldConstant.__SDK_VERSION.getName(), SDK_VERSION);
            LogUtils.d("Get __SDK_VERSION: " + SDK_VERSION);

            // __NONE_ID: MD5 of uuid && __FID && random
            // rowid
            String normalColumn_rowid = UUID.randomUUID().toString();
            // nextInt(100) yields 0 to 99, and it is appended to the input as decimal text.
            Random random = new Random();
            int randomInt = random.nextInt(100);
            String _NONE_ID = "";
            // The hash input is a fresh random UUID, then __FID if it is non-empty, then the
            // random number, e.g. uuid + "f1" + "42", so each call produces a new lowercase id.
            if (!TextUtils.isEmpty(__FID)) {
                // 有__FID时使用rowid+__FID
                _NONE_ID = EncryptUtils.encryptMD5(normalColumn_rowid + __FID + randomInt);
                _NONE_ID = _NONE_ID.toLowerCase();
                mSystemFieldsMap.put(FieldConstant.__NONE_ID.getName(), _NONE_ID);
            } else {
                _NONE_ID = EncryptUtils.encryptMD5(normalColumn_rowid + randomInt);
                _NONE_ID = _NONE_ID.toLowerCase();
                mSystemFieldsMap.put(FieldConstant.__NONE_ID.getName(), _NONE_ID);
            }
            LogUtils.d("Get _NONE_ID: " + _NONE_ID);

            LogUtils.d("putAll appHashMap to eventMap.");
        } catch (Exception e) {
            // The error is only logged, and callers get no signal beyond a map that may be partly
            // updated.
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
        // The shared field is returned, not a copy, so a caller that keeps it sees later calls
        // change its contents.
        return mSystemFieldsMap;
    }

}
