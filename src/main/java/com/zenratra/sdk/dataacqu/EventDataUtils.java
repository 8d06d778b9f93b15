/*
 * Static helpers for the event-tracking layer: reading and requesting the fid, fetching the geo
 * country, building and gzipping event JSON, and keeping day-based counters. Most helpers read or
 * write EventDataManager.cacheUtils. isFid, getFid(), isGeo and isFirstTimeEveryDay check it for
 * null; the other helpers use it directly. getFid(...) posts a signed login request. On a 200 code
 * with a usable fid, it stores the fid under "__fid", where getFid() and isFid() later read it.
 * activiteDays and isFirstTimeEveryDay take the current time from TimeCalibrationUtil, and each
 * keeps its own day-of-year key in the cache.
 */
package com.zenratra.sdk.dataacqu;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;

import biz2.Geo;

import com.zenratra.sdk.dataacqu.listener.GetFidCallBack;
import com.zenratra.sdk.dataacqu.manager.EventDataManager;
import com.zenratra.sdk.dataacqu.utils.TimeCalibrationUtil;
import com.zenratra.utils.AppUtils;
import com.zenratra.utils.EncryptUtils;
import com.zenratra.utils.http.Callback;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Request;
import com.zenratra.utils.http.Response;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDataUtils {

    /**
     * Defaults to 0 before any login request, which is the same value the callbacks restore, so 0
     * alone does not show whether a request has ever run.
     */
    public static int getFidStatus;

    // fid申请状态
    public static boolean isFid() {
        // Returns false instead of throwing when the cache has not been set up yet.
        if (null == EventDataManager.cacheUtils) {
            return false;
        }
        // TextUtils.isEmpty treats null and "" alike, so either one counts as no fid.
        if (TextUtils.isEmpty(EventDataManager.cacheUtils.getString("__fid"))) {
            return false;
        }
        return true;
    }

    // 获取fid
    public static String getFid() {
        if (null == EventDataManager.cacheUtils) {
            return "";
        }
        // Returns the stored value without the emptiness check that isFid applies, so callers may
        // get an empty result.
        return EventDataManager.cacheUtils.getString("__fid");
    }

    // 地域获取状态
    public static boolean isGeo() {
        if (null == EventDataManager.cacheUtils) {
            return false;
        }
        String geo = EventDataManager.cacheUtils.getString("_geo_cty");
        // Only null counts as missing, so an empty country string saved by getGeo still makes this
        // true.
        return geo != null;
    }

    // 获取geo
    public static void getGeo() {
        // Asynchronous: this returns at once, and the cache is updated later from the callback;
        // the body is parsed as a protobuf message, not JSON.
        HttpUtils.get("https://geo.sdk.example/getgeo", new Callback() {
            @Override
            public void onResponse(Response response) {
                try {
                    // A body that is not a valid Geo.Response is only printed, and the cached
                    // country keeps its previous value.
                    Geo.Response geoResp = Geo.Response.parseFrom(response.responseContent);
                    String ccty = geoResp.getCty();
                    // Writes without a null check on cacheUtils, so the manager has to be
                    // initialised before this callback runs.
                    EventDataManager.cacheUtils.put("_geo_cty", ccty);
                    LogUtils.d(" geo update onSuccess! country: " + ccty);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure is only logged and nothing is retried, so isGeo keeps
                // reporting the earlier state.
                LogUtils.e(" geo update onFailure: " + e.getMessage());
            }
        });
    }

    // 获取fid
    public static void getFid(final String timestamp, String appid, String did, String bid
            , String fid
            , final GetFidCallBack mGetFidCallBack) {
        // Builds the login body with platform fixed to "1". The same bodyJson object supplies both
        // the text hashed for the signature and the text posted below, so the two have to stay
        // identical.
        final Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("appid", appid);
        dataMap.put("platform", "1");
        dataMap.put("did", did);
        dataMap.put("bid", bid);
        dataMap.put("fid", fid);
        if (EventDataManager.mContext != null) {
            // pkg_name is left out of the body when no context is set.
            dataMap.put("pkg_name", AppUtils.getPackageName(EventDataManager.mContext));
        }
        // This SDK version string is repeated in the query string built by sendResultCode.
        dataMap.put("sdk_version", "2.3.1");
        dataMap.put("current_version", EventDataManager.versionCode);

        final JSONObject bodyJson = new JSONObject(dataMap);
        final String appversion = EventDataManager.versionCode;
        // A fresh random nonce on every call gives two requests with the same timestamp different
        // signatures.
        final String nonce = UUID.randomUUID().toString();

        // 签名: appversion、nonce、timestamp 与 body 的 md5 拼接后做 SHA
        String firstKey = appversion + "\u2063" + nonce + "\u2063" + timestamp;
        // The parts of firstKey are joined with the invisible U+2063 separator character, not a
        // space or comma.
        String md5key = EncryptUtils.encryptMD5(bodyJson.toString());
        firstKey += "\u2063" + md5key;

        final String sign = EncryptUtils.encryptToSHA(firstKey);
        final Map<String, String> headerMd = new HashMap<String, String>();
        // The headers carry the same timestamp, version and nonce that went into firstKey, so the
        // receiver can rebuild that string and compare it with x-sign.
        headerMd.put("x-timestamp", timestamp);
        headerMd.put("x-app-version", appversion);
        headerMd.put("x-nonce", nonce);
        headerMd.put("x-sign", sign);
        headerMd.put("content-type", "application/json;charset=UTF-8");
        // Set to -1 while the login request is in flight. The callbacks reset it to 0, except when
        // parsing throws, in which case it stays -1.
        getFidStatus = -1;

        final String url = "https://config.sdk.example/sapi/v1/user/login";

        // getFid returns before either callback runs, with getFidStatus already at -1.
        HttpUtils.post(url, headerMd, bodyJson.toString(), new Callback() {
            @Override
            public void onResponse(Response response) {
                try {
                    // Decodes the body as UTF-8 and reads the application-level "code" field,
                    // which is separate from the HTTP status.
                    String responseContent = new String(response.responseContent, "utf-8");
                    JSONObject responseJson = new JSONObject(responseContent);
                    String code = responseJson.optString("code");
                    // The code is compared as a string; optString turns a numeric 200 in the JSON
                    // into "200", so that matches too.
                    if ("200".equals(code)) {
                        // optJSONObject returns null when "data" is absent, which is treated as
                        // no fid.
                        JSONObject data = responseJson.optJSONObject("data");
                        String fid = data == null ? "" : data.optString("fid");
                        // A literal "null" in any letter case is rejected as well as an empty
                        // value, because optString renders a JSON null as "null".
                        if (TextUtils.isEmpty(fid) || "null".equalsIgnoreCase(fid)) {
                            if (mGetFidCallBack != null) {
                                // The failure text is built from the transport's errorCode and
                                // errorMsg, not from anything in the JSON body.
                                mGetFidCallBack.onFailed("errorCode: " + response.errorCode + " error: " + response.errorMsg);
                            }
                        } else {
                            // 保存fid
                            EventDataManager.cacheUtils.putString("__fid", fid);// 保存到本地
                            LogUtils.d(" onResponse: code: " + code + " fid: " + fid);
                            if (mGetFidCallBack != null) {
                                mGetFidCallBack.onSuccess(fid);
                            }
                        }
                    } else {
                        LogUtils.d("onResponse: code: " + code + " msg: " + response.errorMsg);
                        if (mGetFidCallBack != null) {
                            mGetFidCallBack.onFailed("errorCode: " + response.errorCode + " error: " + response.errorMsg);
                        }
                    }
                    // Runs after the success branch and after the failure branch; if parsing
                    // throws earlier, mGetFidCallBack never hears about the result.
                    getFidStatus = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(e.getMessage());
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                LogUtils.d("onFailure: " + e.getMessage());
                // A transport failure resets the status first and then passes the exception
                // message to the callback.
                getFidStatus = 0;
                if (mGetFidCallBack != null) {
                    mGetFidCallBack.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * 判断是否为纯数字字符串
     */
    public static boolean isNumeric(String str) {
        // Null, empty and whitespace-only strings are rejected before the regex, whose * would
        // otherwise accept an empty string.
        if (str == null || "".equals(str.trim())) {
            return false;
        }
        // Only ASCII digits pass, with no sign, point or spaces: "007" gives true and "-7" gives
        // false.
        return str.matches("^[0-9]*$");
    }

    /**
     * 判断是浮点类型
     */
    public static boolean isDouble(String str) {
        // Needs one or more digits, then an optional dot, optional further digits and an optional
        // d or D. For example "3." and "3.5d" pass, while ".5" and "-1.2" fail. A null str throws
        // from matcher.
        Pattern pattern = Pattern.compile("[0-9]+[.]{0,1}[0-9]*[dD]{0,1}");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Reads the asset with the platform default charset. readLine strips line breaks and nothing
     * is put back between lines, so lines are joined directly. Any failure, including a missing
     * file, returns "".
     */
    public static String getAssetsJson(Application context, String file_name) {
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(context.getAssets()
                .open(file_name)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            String res = stringBuilder.toString();
            return res;
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Nests propsMap under the key "props" of the event object, replacing any "props" entry
     * already in eventMap. Returns "" if building the JSON fails.
     */
    public static String combinJson(Map<String, Object> eventMap, Map<String, Object> propsMap) {
        JSONObject eventObject = new JSONObject(eventMap);
        JSONObject objects = new JSONObject(propsMap);
        try {
            eventObject.put("props", objects);
            return eventObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
        return "";
    }

    // 与缓存的用户属性对比，只返回新增或变化的字段
    private synchronized Map<String, Object> contrastUserMap(Map<String, Object> userMap) {
        LogUtils.d("contrastUserMap: " + userMap);
        // A null or empty input is returned as it is, without reading or writing the cache.
        if (userMap != null && userMap.size() > 0) {
            // The cached snapshot has to be a HashMap for this cast to succeed.
            HashMap<String, Object> lastUserFieldsMap = (HashMap<String, Object>) EventDataManager.cacheUtils.getSerializable("dataacqu_user_custom_prop");
            boolean changed = false;
            Map<String, Object> resultMap = new HashMap<>();
            for (Map.Entry<String, Object> entry : userMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // With no snapshot yet, the first entry creates a new map. Later entries then go
                // through the containsKey branches, so every key still lands in the result.
                if (lastUserFieldsMap == null) {
                    LogUtils.d("lastUserFieldsMap is null");
                    lastUserFieldsMap = new HashMap<>();
                    lastUserFieldsMap.put(key, value);
                    resultMap.put(key, value);
                } else if (lastUserFieldsMap.containsKey(key)) {
                    // An equal value is skipped with continue, which also bypasses setting
                    // changed.
                    if (value.equals(lastUserFieldsMap.get(key))) {
                        continue;
                    }
                    LogUtils.d("user fields has change");
                    resultMap.put(key, value);
                    lastUserFieldsMap.put(key, value);
                } else {
                    LogUtils.d("add new user field");
                    resultMap.put(key, value);
                    lastUserFieldsMap.put(key, value);
                }
                changed = true;
            }
            // The snapshot is saved only when some key was new or different. For example,
            // {a:1,b:2} against a stored {a:1} returns {b:2} and saves {a:1,b:2}.
            if (changed) {
                EventDataManager.cacheUtils.putSerializable("dataacqu_user_custom_prop", lastUserFieldsMap);
            }
            LogUtils.d(" result: " + resultMap.toString());
            return resultMap;
        }
        return userMap;
    }

    public static boolean isNumericPro(String str) {
        // Accepts an optional minus, then digits, then an optional fraction with at least one
        // digit after the dot.
        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");

        try {
            // BigDecimal first rejects anything unparsable. toPlainString avoids exponent form, so
            // the pattern sees plain digits.
            str = new BigDecimal(str).toPlainString();
        } catch (Exception e) {
            return false;
        }

        // After normalisation, "1e3" becomes "1000", "+5" becomes "5" and ".5" becomes "0.5", and
        // all of them pass. Null and "" fail earlier in the BigDecimal constructor.
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }

        return true;
    }

    /**
     * Values are kept as the raw org.json objects, so nested data stays as JSONObject or JSONArray
     * and a JSON null stays as JSONObject.NULL. Invalid JSON yields an empty map instead of an
     * exception.
     */
    public static Map<String, Object> josnToMap(String jsonStr) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            Iterator<String> textKeys = jsonObject.keys();

            while (textKeys.hasNext()) {
                String keyStr = textKeys.next();
                Object valueStr = jsonObject.get(keyStr);
                map.put(keyStr, valueStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(" josnToMap is Exception: " + e.getMessage());
        }

        return map;
    }

    public static void sendResultCode(String uid, String channel) {
        try {
            // channel and uid are inserted as given, with no URL encoding. The fid is whatever
            // getFid() returns at call time, which may be empty.
            String url = "http://203.0.113.10/log?"
                    + "p=1&"
                    + "c=" + channel + "&"
                    + "u=" + uid + "&"
                    + "sdkv=2.3.1&"
                    + "appv=" + EventDataManager.versionCode + "&"
                    + "fid=" + getFid();
            LogUtils.d(" sendResultCode url: " + url);
            // Fire-and-forget: both callbacks only log, and the caller receives no result.
            HttpUtils.get(url, new Callback() {
                @Override
                public void onResponse(Response response) {
                    LogUtils.d(" sendResultCode onResponse success: " + response.responseCode);
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    LogUtils.d(" sendEventResultCode onFailure!");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
    }

    // 对缓存中该key的计数加1，并返回结果
    public static synchronized long addSessionId(String sessionId) {

        // A stored -1 is taken to mean no counter yet, so the first call for a key stores and
        // returns 1 and the next returns 2. Because the method is static synchronized, concurrent
        // calls through it cannot both read the same old value.
        long id = EventDataManager.cacheUtils.getLong(sessionId);
        if (id != -1) {
            id = id + 1;
            EventDataManager.cacheUtils.putLong(sessionId, id);
        } else {
            // 初始化
            id = 1;
            EventDataManager.cacheUtils.putLong(sessionId, 1);
        }
        LogUtils.d("addSessionId " + sessionId + ":" + id);
        return id;

    }

    public static boolean isSameDay(Calendar day1, Calendar day2) {
        // Either calendar being null gives false. Era and year are compared too, so the same
        // day-of-year in different years does not match. Each calendar is read in its own time
        // zone.
        return day1 != null && day2 != null && (day1.get(Calendar.ERA) == day2.get(Calendar.ERA)) && (day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)) &&
                (day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * 是否第一次启动app
     */
    public static boolean isFirstStartApp() {
        String curr_key = "first_start_app";
        // This method only reads the key and never writes it, so it keeps returning true until a
        // value is stored under "first_start_app".
        final String value = EventDataManager.cacheUtils.getString(curr_key);
        if (value == null) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否在同一天
     */
    public static boolean isSameData(String d1, String d2) {
        try {
            Calendar day1 = Calendar.getInstance();
            Calendar day2 = Calendar.getInstance();
            // The inputs are epoch seconds as decimal strings, multiplied by 1000 to get
            // milliseconds. Formatting and then parsing drops sub-second precision but keeps the
            // calendar day in the default time zone.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

            // A non-numeric string throws here, and the catch turns that into false.
            Long l1 = new Long(d1);
            Long l2 = new Long(d2);
            String dateStr1 = sdf1.format(1000L * l1);
            String dateStr2 = sdf2.format(1000L * l2);
            Date strdate1 = sdf1.parse(dateStr1);
            Date strdate2 = sdf2.parse(dateStr2);

            day1.setTime(strdate1);
            day2.setTime(strdate2);
            return isSameDay(day1, day2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 累计活跃天数统计
    public static int activiteDays() {
        int days = 0;
        // The default of -1 marks that no day has been recorded yet.
        int last_days = EventDataManager.cacheUtils.getInt("__activite_days", -1);
        // The millisecond time is cut to whole seconds and then multiplied back, so only the day
        // of year taken from it below matters.
        long time = TimeCalibrationUtil.getTime(SystemClock.elapsedRealtime()) / 1000;
        Date date = new Date();
        date.setTime(time * 1000);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        int currentDays = cal1.get(Calendar.DAY_OF_YEAR);
        // This compares only the day of the year, so any change of day, including across a new
        // year, counts as a new active day.
        if (last_days != -1 && currentDays == last_days) {
            // 同一天
            days = EventDataManager.cacheUtils.getInt("__activite_days_count");
        } else {
            // 当前天数与上次天数不同，那么需要在此基础上+1
            int size = EventDataManager.cacheUtils.getInt("__activite_days_count");
            // A stored count of zero or less restarts from 0. So the first active day returns 1,
            // and a stored 4 on a new day returns 5.
            if (size > 0) {
                days = EventDataManager.cacheUtils.getInt("__activite_days_count");
            } else {
                days = 0;
            }
            days++;
            // 保存
            EventDataManager.cacheUtils.putInt("__activite_days_count", days);
            // Both keys are written only on a new day; later calls on the same day just read the
            // count.
            EventDataManager.cacheUtils.putInt("__activite_days", currentDays);
        }
        return days;
    }


    /**
     * 是否每天第一次
     */
    public static boolean isFirstTimeEveryDay() {
        try {
            if (null == EventDataManager.cacheUtils) {
                LogUtils.d("isFirstTimeEveryDay cacheUtils is null.");
                return false;
            }
            // Uses its own key, separate from activiteDays, so calling one method does not change
            // the other's answer.
            int last_days = EventDataManager.cacheUtils.getInt("__isFirstTimeEveryDay", -1);
            long time = TimeCalibrationUtil.getTime(SystemClock.elapsedRealtime()) / 1000;
            Date date = new Date();
            date.setTime(time * 1000);

            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date);
            int currentDays = cal1.get(Calendar.DAY_OF_YEAR);
            // This uses the same day-of-year comparison as activiteDays. Any exception falls
            // through to return true.
            if (last_days != -1 && currentDays == last_days) {
                // 今天已记录过
                return false;
            } else {
                // 保存
                EventDataManager.cacheUtils.putInt("__isFirstTimeEveryDay", currentDays);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }

        // Reached after today's day of year has been stored, so the next call on the same day
        // returns false.
        return true;
    }

    public static boolean checkOaidClass() {
        boolean ret = false;
        try {
            // Class.forName also runs the class's static initialiser when the class is found. Only
            // ClassNotFoundException is caught; other loading errors propagate.
            Class.forName("com.bun.miitmdid.core.MdidSdk");
            ret = true;
        } catch (ClassNotFoundException e) {
        }
        return ret;

    }

    // 大写key转换成小写
    public static Map<String, Object> getKeyLowercaseMap(Map<String, Object> oldMap) {
        // Keys that differ only in case collide, and whichever entry is iterated last wins.
        // toLowerCase uses the default locale. A null oldMap throws, and an empty one gives an
        // empty map.
        Map<String, Object> newMap = new HashMap<>();
        if (oldMap.size() > 0) {
            Iterator<Map.Entry<String, Object>> it_map = oldMap.entrySet().iterator();
            while (it_map.hasNext()) {
                Map.Entry<String, Object> entry = it_map.next();
                String mapKey = entry.getKey().toLowerCase();
                newMap.put(mapKey, entry.getValue());
            }
        } else {
            LogUtils.d(" getKeyLowercaseMap is null.");
        }
        return newMap;
    }

    public static boolean isTestDeviceDebugModle(Context context) {

        LogUtils.d("[isTestDeviceDebugModle] start check device modle");

        if (context == null) {
            return false;
        }

        try {
            // Debug mode requires the music stream volume to be exactly 3 and a specific package
            // to be found; both conditions have to hold.
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);//获取音频服务
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前music音量
            LogUtils.d("[isTestDeviceDebugModle] current = " + current);

            // getApplicationInfo throws NameNotFoundException when the package is absent, and the
            // catch below turns that into false.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("com.yifans.test.device", PackageManager.GET_UNINSTALLED_PACKAGES);

            boolean has_open_debug_modle = false;
            if (current == 3 && appInfo != null) {
                has_open_debug_modle = true;
            } else {
                has_open_debug_modle = false;
            }
            LogUtils.d("[isTestDeviceDebugModle] Device has open debugModle: " + has_open_debug_modle);
            return has_open_debug_modle;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static byte[] enCodeData(String jsonString) {
        // The buffer size is only a starting capacity. Both getBytes calls use the platform
        // default charset, and a null jsonString throws here.
        ByteArrayOutputStream obj = new ByteArrayOutputStream(jsonString.getBytes().length);
        GZIPOutputStream gzip;
        byte[] byteCode = null;
        try {
            gzip = new GZIPOutputStream(obj);
            gzip.write(jsonString.getBytes());
            // close() has to come before toByteArray so that the GZIP trailer is written; reading
            // the buffer earlier would give incomplete data.
            gzip.close();
            byteCode = obj.toByteArray();

            obj.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when compression fails with an IOException.
        return byteCode;
    }
}
