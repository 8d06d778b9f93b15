/*
 * Builds the preset field map that goes with each tracked event: event name, calibrated
 * timestamps, ids, app and OS details, screen size, language, time zone, network, session counters
 * and a random per-call id. Most values are read from EventDataManager.cacheUtils, filled
 * beforehand by AppInfo.appinfos and getDid, and many missing ids become empty strings. One
 * HashMap is reused and returned by every call, so an earlier result is overwritten by the next
 * call, and a key set once stays in the map. Any exception stops filling partway, is logged, and
 * the partly updated map is still returned.
 */
package com.zenratra.sdk.dataacqu.manager;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenratra.sdk.dataacqu.EventDataUtils;
import com.zenratra.sdk.dataacqu.LogUtils;
import com.zenratra.sdk.dataacqu.constant.Constant;
import com.zenratra.sdk.dataacqu.constant.FieldConstant;
import com.zenratra.sdk.dataacqu.utils.NetworkUtils;
import com.zenratra.sdk.dataacqu.utils.TimeCalibrationUtil;
import com.zenratra.utils.AppUtils;
import com.zenratra.utils.EncryptUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

public class PresetFieldsManager {
    /**
     * Never cleared; each getPresetFields call overwrites keys in place and returns this same
     * object.
     */
    private HashMap<String, Object> mPresetFieldsMap = new HashMap<>();
    private static PresetFieldsManager mPresetFieldsManager;

    /**
     * Lazily creates the shared instance on first call.
     */
    public static PresetFieldsManager getInstance() {
        if (mPresetFieldsManager == null) {
            mPresetFieldsManager = new PresetFieldsManager();
        }
        return mPresetFieldsManager;
    }

    /**
     * Left-pads field with zeros to size digits, e.g. size 2 and field 5 give "05"; a number with
     * size or more digits is appended unchanged.
     */
    private static void appendNumber(StringBuilder builder, int size, int field) {
        String val = Integer.toString(field);
        for (int i = 0; i < size - val.length(); i++) {
            builder.append('0');
        }
        builder.append(val);
    }

    /**
     * Formats the default zone's raw offset as sign plus hhmm, e.g. 19800000 ms → 330 minutes →
     * "+0530", and -18000000 ms → "-0500"; raw offset ignores daylight saving, so a UTC-5 zone
     * still reports "-0500" in summer.
     */
    public static String getCurrentTimeZone() {
        int zoneOffsetInMinute = TimeZone.getDefault().getRawOffset() / 1000 / 60;
        int absZoneOffsetInMinute = Math.abs(zoneOffsetInMinute);

        StringBuilder timeZone = new StringBuilder(9);
        // A zero offset gets '+', so UTC gives "+0000".
        timeZone.append(zoneOffsetInMinute < 0 ? '-' : '+');

        appendNumber(timeZone, 2, absZoneOffsetInMinute / 60);
        appendNumber(timeZone, 2, absZoneOffsetInMinute % 60);

        return timeZone.toString();
    }


    public Map<String, Object> getPresetFields(String eventName) {
        try {
            mPresetFieldsMap.put(FieldConstant.__EVENT_NAME.getName(), eventName);
            LogUtils.d("Get  __EVENT_NAME: " + eventName);

            // This flag only labels the time: the timestamp below comes from
            // TimeCalibrationUtil.getTime either way, and the flag sets sdk_time_ischeck to "1" or
            // "0".
            boolean timeCheck = EventDataManager.cacheUtils.getBoolean("is_calibration_time");

            // The boot-relative millisecond clock goes to TimeCalibrationUtil.getTime; its result
            // is sent as __event_ms, and __event_time is that value integer-divided by 1000, e.g.
            // 1234567 → 1234.
            long currentTimeStamp = SystemClock.elapsedRealtime();
            long calibratedTime = TimeCalibrationUtil.getTime(currentTimeStamp);
            mPresetFieldsMap.put(FieldConstant.__EVENT_TIME.getName(), (calibratedTime / 1000));
            mPresetFieldsMap.put(FieldConstant.__EVENT_MS.getName(), calibratedTime);
            mPresetFieldsMap.put(FieldConstant.ELAPSED_REALTIME.getName(), currentTimeStamp);

            if (timeCheck) {
                mPresetFieldsMap.put(FieldConstant.SDK_TIME_ISCHECK.getName(), "1");
                LogUtils.d("Get  __EVENT_TIME: " + calibratedTime + " SDK_TIME_ISCHECK: 1");
            } else {
                mPresetFieldsMap.put(FieldConstant.SDK_TIME_ISCHECK.getName(), "0");
                LogUtils.d("Get  __EVENT_TIME: " + calibratedTime + " SDK_TIME_ISCHECK: 0");
            }

            // Always empty here; nothing in this method fills the send time.
            mPresetFieldsMap.put(FieldConstant.__SDK_SEND_TIME.getName(), "");

            String                 appId       = EventDataManager.cacheUtils.getString("EAS_APP_ID");
            if (appId != null) {
                mPresetFieldsMap.put(FieldConstant.__APPID.getName(), appId);
                LogUtils.d("Get  __APPID: " + appId);
            } else {
                mPresetFieldsMap.put(FieldConstant.__APPID.getName(), appId);
                LogUtils.d("Get  __APPID: ");
            }

            String                 __PKG_NAME  = AppUtils.getPackageName(EventDataManager.mContext);
            {
                mPresetFieldsMap.put(FieldConstant.__PKG_NAME.getName(), __PKG_NAME);
                LogUtils.d("Get  __PKG_NAME: " + __PKG_NAME);
            }

            // _fid is reused for the __none_id hash at the end; TextUtils.isEmpty treats null and
            // "" alike, so both send an empty __fid.
            String                 _fid        = EventDataManager.cacheUtils.getString("__fid");
            if (!TextUtils.isEmpty(_fid)) {
                mPresetFieldsMap.put(FieldConstant.__FID.getName(), _fid);
                LogUtils.d("Get  __FID: " + _fid);
            } else {
                mPresetFieldsMap.put(FieldConstant.__FID.getName(), "");
                LogUtils.d("Get  __FID: ");
            }

            // __bid, __did, __reg and __third_party_id follow one rule: a null cache entry becomes
            // "", while a cached empty string is sent as it is.
            String                 _bid        = EventDataManager.cacheUtils.getString("__bid");
            if (_bid != null) {
                mPresetFieldsMap.put(FieldConstant.__BID.getName(), _bid);
                LogUtils.d("Get __BID : " + _bid);
            } else {
                mPresetFieldsMap.put(FieldConstant.__BID.getName(), "");
                LogUtils.d("Get __BID : ");
            }

            // _did exists only after AppInfo.getDid has run; this method reads it but never
            // computes it.
            String                 _did        = EventDataManager.cacheUtils.getString("_did");
            if (_did != null) {
                mPresetFieldsMap.put(FieldConstant.__DID.getName(), _did);
                LogUtils.d("Get __DID: " + _did);
            } else {
                mPresetFieldsMap.put(FieldConstant.__DID.getName(), "");
                LogUtils.d("Get __DID: ");
            }

            String                 _geo_cty    = EventDataManager.cacheUtils.getString("_geo_cty");
            if (_geo_cty != null) {
                mPresetFieldsMap.put(FieldConstant.__REG.getName(), _geo_cty);
                LogUtils.d("Get __REG: " + _geo_cty);
            } else {
                mPresetFieldsMap.put(FieldConstant.__REG.getName(), "");
                LogUtils.d("Get __REG: ");
            }

            String                 _adjust_id  = EventDataManager.cacheUtils.getString("_adjust_id");
            if (_adjust_id != null) {
                mPresetFieldsMap.put(FieldConstant.__THIRD_PARTY_ID.getName(), _adjust_id);
                LogUtils.d("Get __THIRD_PARTY_ID: " + _adjust_id);
            } else {
                mPresetFieldsMap.put(FieldConstant.__THIRD_PARTY_ID.getName(), "");
                LogUtils.d("Get __THIRD_PARTY_ID: ");
            }

            // The flag is set asynchronously by AppInfo, so events built before that task finishes
            // report 1.
            if (AppInfo.getInstance().testDeviceDebugModle) {
                mPresetFieldsMap.put(FieldConstant.__ENVIRONMENT.getName(), 0);
                LogUtils.d("Get __ENVIRONMENT: 0");
            } else {
                mPresetFieldsMap.put(FieldConstant.__ENVIRONMENT.getName(), 1);
                LogUtils.d("Get __ENVIRONMENT: 1");
            }

            {
                //跨平台 平台标识：0 未知 1 android 2 ios
                mPresetFieldsMap.put(FieldConstant.__PLATFORM.getName(), 1);
            }

            {
                // The version name AppInfo.appinfos stored, or "8888" when it couldn't be read.
                mPresetFieldsMap.put(FieldConstant.__CURRENT_VERSION.getName(), EventDataManager.versionCode);
                LogUtils.d("Get __CURRENT_VERSION: " + EventDataManager.versionCode);
            }

            {
                String m = Build.VERSION.RELEASE;
                mPresetFieldsMap.put(FieldConstant.__OS_VERSION.getName(), m);
                LogUtils.d("Get __OS_VERSION: " + m);
            }

            {
                mPresetFieldsMap.put(FieldConstant.__SDK_VERSION.getName(), Constant.SDKVERSION);
                LogUtils.d("Get __SDK_VERSION: " + Constant.SDKVERSION);
            }

            {
                String m = Build.BRAND;
                mPresetFieldsMap.put(FieldConstant.__DEVICE_VENDER.getName(), m);
                LogUtils.d("Get __DEVICE_VENDER: " + m);
            }

            {
                mPresetFieldsMap.put(FieldConstant.__DEVICE_NAME.getName(), "");
                LogUtils.d("Get __DEVICE_NAME: " );
            }

            {
                String m = Build.MODEL;
                mPresetFieldsMap.put(FieldConstant.__DEVICE_MODEL.getName(), m);
                LogUtils.d("Get __DEVICE_MODEL: " + m);
            }

            {
                // "pad" or "phone" as cached by AppInfo.appinfos.
                String deviceType = EventDataManager.cacheUtils.getString("__device_type");
                mPresetFieldsMap.put(FieldConstant.__DEVICE_TYPE.getName(), deviceType);
                LogUtils.d("Get __DEVICE_TYPE: " + deviceType);
            }

            {
                // Pixel sizes cached once by AppInfo.appinfos, not re-measured per event.
                int h = EventDataManager.cacheUtils.getInt("__dpi_h");
                mPresetFieldsMap.put(FieldConstant.__DPI_H.getName(), h);
                LogUtils.d("Get __DPI_H: " + h);
            }

            {
                int w = EventDataManager.cacheUtils.getInt("__dpi_w");
                mPresetFieldsMap.put(FieldConstant.__DPI_W.getName(), w);
                LogUtils.d("Get __DPI_W: " + w);
            }

            {
                // Chinese locales map by script: a locale string with "zh" and "Hant"
                // (zh_TW_#Hant) becomes "tw", one with "Hans" becomes "zh", and zh_TW without a
                // script tag falls through to getLanguage and also gives "zh". Other locales send
                // their lower-case language code, e.g. en_US → "en", with "en" used when that code
                // is empty.
                String lang = Locale.getDefault().toString();
                if (lang.contains("zh") && lang.contains("Hant")) {
                    lang = "tw";
                } else if (lang.contains("zh") && lang.contains("Hans")) {
                    lang = "zh";
                } else {
                    lang = Locale.getDefault().getLanguage().toLowerCase();
                }
                if (lang == null || TextUtils.isEmpty(lang)) {
                    mPresetFieldsMap.put(FieldConstant.__LANGUAGE.getName(), "en");
                } else {
                    mPresetFieldsMap.put(FieldConstant.__LANGUAGE.getName(), lang);
                }
                LogUtils.d("Get __LANGUAGE: " + lang);
            }

            {
                String timeZone = getCurrentTimeZone();
                mPresetFieldsMap.put(FieldConstant.__ZONE.getName(), timeZone);
                LogUtils.d("Get __ZONE: " + timeZone);
            }

            {
                String n = NetworkUtils.getAPNType(EventDataManager.mContext);
                mPresetFieldsMap.put(FieldConstant.__NETWORK_TYPE.getName(), n);
                LogUtils.d("Get __NETWORK_TYPE: " + n);
            }

            {
                long sessionId = EventDataUtils.addSessionId("__session_id");
                mPresetFieldsMap.put(FieldConstant.__SESSION_ID.getName(), sessionId);
                LogUtils.d("Get __SESSION_ID: " + sessionId);
            }

            {
                long sessionId = EventDataUtils.addSessionId("__lifetime_session_id");
                mPresetFieldsMap.put(FieldConstant.__LIFETIME_SESSION_ID.getName(), sessionId);
                LogUtils.d("Get __LIFETIME_SESSION_ID: " + sessionId);
            }

            {
                // -1 here means no checked first-start time is cached; then the unchecked value is
                // sent with first_start_time_ischeck "0", otherwise the checked one with "1".
                long first_start_time = EventDataManager.cacheUtils.getLong("__first_start_time");
                if (first_start_time != -1) {
                    mPresetFieldsMap.put(FieldConstant.__FIRST_START_TIME.getName(), first_start_time);
                    mPresetFieldsMap.put(FieldConstant.FIRST_START_TIME_ISCHECK.getName(), "1");
                } else {
                    first_start_time = EventDataManager.cacheUtils.getLong("__first_start_time_not_check");
                    mPresetFieldsMap.put(FieldConstant.__FIRST_START_TIME.getName(), first_start_time);
                    mPresetFieldsMap.put(FieldConstant.FIRST_START_TIME_ISCHECK.getName(), "0");
                }
            }

            {
                //用户活跃天数
                int activiteDay = EventDataManager.cacheUtils.getInt("__activite_days_count");
                mPresetFieldsMap.put(FieldConstant.__ACTIVITE_DAYS.getName(), activiteDay);
                LogUtils.d("Get __ACTIVITE_DAYS: " + activiteDay);
            }
            {
                // A missing network name is sent as "".
                String s = EventDataManager.cacheUtils.getString("__network_name");
                if (s == null) {
                    s = "";
                }
                mPresetFieldsMap.put(FieldConstant.__NETWORK_NAME.getName(), s);
                LogUtils.d("Get __NETWORK_NAME: " + s);
            }


            //可能没有的字段
            {
                // Empty until AppInfo's asynchronous advertising-id lookup has cached a value.
                String s = EventDataManager.cacheUtils.getString("__gaid");
                if (s != null) {
                    mPresetFieldsMap.put(FieldConstant.__GAID.getName(), s);
                    LogUtils.d("Get __GAID: " + s);
                } else {
                    mPresetFieldsMap.put(FieldConstant.__GAID.getName(), "");
                    LogUtils.d("Get __GAID:  ");
                }
            }

            {
                String s = EventDataManager.cacheUtils.getString("__oaid");
                if (s != null) {
                    mPresetFieldsMap.put(FieldConstant.__OAID.getName(), s);
                    LogUtils.d("Get __OAID: " + s);
                } else {
                    mPresetFieldsMap.put(FieldConstant.__OAID.getName(), "");
                    LogUtils.d("Get __OAID:  ");
                }
            }


            {
                // __caid, __user_group, __user_tag, __idfa and __useragent are sent as empty
                // strings on every call.
                mPresetFieldsMap.put(FieldConstant.__CAID.getName(), "");
            }

            {
                mPresetFieldsMap.put(FieldConstant.__USER_GROUP.getName(), "");
            }

            {
                mPresetFieldsMap.put(FieldConstant.__USER_TAG.getName(), "");
            }

            {
                mPresetFieldsMap.put(FieldConstant.__IDFA.getName(), "");
            }

            {
                mPresetFieldsMap.put(FieldConstant.__USERAGENT.getName(), "");
                LogUtils.d("Get __USERAGENT:  ");
            }

            {
                // Unlike the id fields there is no "" fallback: with no APP_STORE cached the key
                // is left out, or keeps whatever an earlier call put in the shared map.
                String s = EventDataManager.cacheUtils.getString("APP_STORE");
                if (s != null) {
                    mPresetFieldsMap.put(FieldConstant.__STORE.getName(), s);
                    LogUtils.d("Get __STORE: " + s);
                } else {
                    LogUtils.d("Get __STORE: ");
                }
            }

            {
                // __none_id is EncryptUtils.encryptMD5 of a fresh UUID, then _fid when non-empty,
                // then a random 0–99, lower-cased; e.g. "<uuid>" + "u1" + 7 hashes "<uuid>u17". It
                // changes on every call.
                String uuid = UUID.randomUUID().toString();
                String key = uuid;
                int radom = new Random().nextInt(100);
                String value;
                if (!TextUtils.isEmpty(_fid)) {
                    value = key + _fid + radom;//整个算出md5
                    value = EncryptUtils.encryptMD5(value);
                    value = value.toLowerCase();
                } else {
                    value = key + radom;//整个算出md5
                    value = EncryptUtils.encryptMD5(value);
                    value = value.toLowerCase();
                }

                mPresetFieldsMap.put(FieldConstant.__NONE_ID.getName(), value);
                LogUtils.d("Get _NONE_ID: " + value);
            }

            LogUtils.d("putAll to PresetFieldsMap");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
        return mPresetFieldsMap;
    }
}
