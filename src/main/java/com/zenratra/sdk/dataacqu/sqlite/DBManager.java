/*
 * Buffers analytics records in two SQLite tables, one for events and one for user data, and
 * uploads them to the server. The save methods insert raw JSON as pending rows with event_state 0.
 * The send methods run from the timer tasks or from a successful upload callback. They check the
 * network, the cached calibration flag and the fid, then read the oldest pending rows. Each record
 * goes through checkEventData or checkUserData, which fill in the fid, derive times from the
 * stored uptime and add a send time and an MD5 sign; the result may also be compressed and
 * Base64-encoded. Rows are marked state 1 before the POST, deleted on success or reset to 0 on
 * failure, and failure codes are kept per URL in the cache; init must run before any of this.
 */
package com.zenratra.sdk.dataacqu.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.zenratra.sdk.dataacqu.EventDataUtils;
import com.zenratra.sdk.dataacqu.LogUtils;
import com.zenratra.sdk.dataacqu.constant.FieldConstant;
import com.zenratra.sdk.dataacqu.manager.EventDataManager;
import com.zenratra.sdk.dataacqu.utils.NetworkUtils;
import com.zenratra.sdk.dataacqu.utils.TimeCalibrationUtil;
import com.zenratra.utils.EncryptUtils;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Response;
import com.zenratra.utils.http.XCallback;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DBManager {

    /**
     * Shared by every method and null until init runs; the save, delete and send methods log and
     * return when their helper is null, and hasEventsDatabaseToMountNum returns false.
     */
    private static EventDataDBHelper mEventDataDBHelper;
    private static UserDataDBHelper mUserDataDBHelper;

    /**
     * Creates each helper only once, so later calls with another Context change nothing.
     */
    public static void init(Context context) {
        if(mEventDataDBHelper == null){
            // Passing version 3 makes getWritableDatabase create the table, or run onUpgrade on a
            // version 2 file, before the UPDATE below runs.
            mEventDataDBHelper = new EventDataDBHelper(context,"easpro_android.db",null,3);
            try{
                // A failure here is only logged, so any rows still at state 1 stay invisible to
                // the send queries until a later process calls init again.
                mEventDataDBHelper.getWritableDatabase().execSQL("UPDATE easpro_android SET event_state = 0 WHERE event_state = 1");
            }catch (Exception e){
                LogUtils.e(e.getMessage());
            }
        }
        if(mUserDataDBHelper == null){
            mUserDataDBHelper = new UserDataDBHelper(context,"easpro_user_android",null,3);
            try{
                mUserDataDBHelper.getWritableDatabase().execSQL("UPDATE easpro_user_android SET event_state = 0 WHERE event_state = 1");
            }catch (Exception e){
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * New rows get event_state 0 by column default and a growing id, which is the order the send
     * query reads them in.
     */
    public static void saveEventData(String etype, String json){
        LogUtils.d(" saveEventData json: "+json);
        if(mEventDataDBHelper == null){
            LogUtils.e("save event data to DB error!");
            return;
        }
        try{
            SQLiteDatabase db = mEventDataDBHelper.getWritableDatabase();
            // Bound arguments keep quotes inside the JSON from breaking the statement.
            db.execSQL("INSERT INTO easpro_android(event_key,event_values) VALUES(?,?)",new String[]{etype,json});
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
    }

    public static void saveUserData(String etype, String json){
        LogUtils.d(" saveUserData json: "+json);
        if(mUserDataDBHelper == null){
            LogUtils.e("save user data to DB error!");
            return;
        }
        try{
            SQLiteDatabase db = mUserDataDBHelper.getWritableDatabase();
            db.execSQL("INSERT INTO easpro_user_android(event_key,event_values) VALUES(?,?)",new String[]{etype,json});
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Counts every row, including rows at state 1 that are being uploaded, against mountNum; for
     * example, with mountNum 20 and 20 rows it returns true.
     */
    public static boolean hasEventsDatabaseToMountNum(){
        if(mEventDataDBHelper == null){
            return false;
        }
        SQLiteDatabase db = mEventDataDBHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM easpro_android",null);
        int count = cursor.getCount();
        cursor.close();
        LogUtils.d("event DB count: "+count);
        if(count>=EventDataManager.mountNum){
            LogUtils.d("event has "+count+" greater than or equal to "+EventDataManager.mountNum+" data, can be send event data to server.");
            return true;
        }
        LogUtils.d("event has "+count+" data Less than "+EventDataManager.mountNum+" data, not send event data to server.");
        return false;
    }

    /**
     * Sends at most one user row per call; a successful upload calls this method again from its
     * callback, so the table drains one row per round trip. Because the method is static
     * synchronized, a timer tick and a callback-driven call run one at a time.
     */
    public static synchronized void sendUserData(){
        if(!NetworkUtils.isNetworkAvailable(EventDataManager.mContext)){
            LogUtils.e("Network error,isNetworkAvailable false -> return.");
            return;
        }
        boolean isCalibrationTime = EventDataManager.cacheUtils.getBoolean("is_calibration_time");
        boolean isFID = EventDataUtils.isFid();
        // Without the calibration flag the time derivation in checkUserData has no base, so the
        // method returns and the rows stay pending for a later tick.
        if(!isCalibrationTime || !isFID){
            LogUtils.d("time is calibration or FID is empty -> return.");
            return;
        }
        if(mUserDataDBHelper == null){
            LogUtils.d("UserDataDBHelper is null,-> return.");
            return;
        }
        try {
            SQLiteDatabase db = mUserDataDBHelper.getWritableDatabase();
            // Takes the oldest pending row; rows at state 1 are already in flight and are skipped.
            Cursor cursor = db.rawQuery("SELECT id,event_key,event_values FROM easpro_user_android WHERE event_state = 0 ORDER BY id ASC LIMIT 1", null);
            String json = "";
            int historyId = 0;
            String eventKey = "";
            if (cursor.moveToNext()) {
                historyId = cursor.getInt(cursor.getColumnIndex("id"));
                // eventKey receives the event_values column, which is the stored JSON record, not
                // the event key.
                eventKey = cursor.getString(cursor.getColumnIndex("event_values"));
                // The cursor is closed before the JSON work and the network call, so it is not
                // left open on the early return below.
                cursor.close();
                json = checkUserData(eventKey);
                LogUtils.d(" 校准后的sendUserData json: " + json);
                // checkUserData returns null for a repeated user_add and an empty string when an
                // exception occurs; both cases delete the row, so it cannot block the head of the
                // queue.
                if (TextUtils.isEmpty(json)) {
                    LogUtils.d(" user_add sent on the same day,This time deleteUserData json: " + json);
                    deleteUserData(String.valueOf(historyId));
                    return;
                }
                // When mEnCode is 1 the body is compressed by enCodeData and Base64-encoded
                // without line breaks; if enCodeData returns null, the plain JSON is sent.
                if (EventDataManager.getInstance().mEnCode == 1) {
                    LogUtils.d(" enCode为1，开启压缩user事件.");
                    byte[] enCodeData = EventDataUtils.enCodeData(json);
                    if (enCodeData != null) {
                        json = Base64.encodeToString(enCodeData,Base64.NO_WRAP);
                        LogUtils.d(" 压缩并Base64加密后的base64encode json: " + json);
                    }
                }
                final int finalHistoryId = historyId;
                sendUserDataToServer(EventDataManager.userUrl, json, finalHistoryId);
            } else {
                cursor.close();
                LogUtils.d("UserDB is no user data.");
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Sends one batch of pending events as a JSON array. Like sendUserData, a successful upload
     * triggers the next batch from its callback.
     */
    public static synchronized void sendEventData(){
        if(!NetworkUtils.isNetworkAvailable(EventDataManager.mContext)){
            LogUtils.e("Network error, isNetworkAvailable false -> return.");
            return;
        }
        boolean isCalibrationTime = EventDataManager.cacheUtils.getBoolean("is_calibration_time");
        boolean isFID = EventDataUtils.isFid();
        if(!isCalibrationTime || !isFID){
            LogUtils.d("time is calibration or FID is empty -> return.");
            return;
        }
        if(mEventDataDBHelper == null){
            LogUtils.e("EventDataDBHelper is null -> return.");
            return;
        }
        // The batch size is mountNum, or mEncodeMount when compression is on; for example, with
        // mountNum 20, mEncodeMount 100 and mEnCode 1, up to 100 rows are read.
        int num = EventDataManager.mountNum;
        if(EventDataManager.getInstance().mEnCode == 1){
            num = EventDataManager.getInstance().mEncodeMount;
        }
        try {
            SQLiteDatabase db = mEventDataDBHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT id,event_key,event_values FROM easpro_android WHERE event_state = 0 ORDER BY id ASC LIMIT " + num, null);
            int id;
            String json;
            if (cursor.moveToNext()) {
                StringBuilder eventHistoryData = new StringBuilder();
                StringBuilder historyIds = new StringBuilder();
                // A single send time, in seconds, is used for the whole batch, so every record
                // carries the same __sdk_send_time and its sign is built from that value; for
                // example, 1234567 ms becomes 1234.
                long sdkSendTime = TimeCalibrationUtil.getTime(SystemClock.elapsedRealtime());
                sdkSendTime /=1000;
                do {
                    id = cursor.getInt(cursor.getColumnIndex("id"));
                    json = cursor.getString(cursor.getColumnIndex("event_values"));
                    // A row that fails to parse adds nothing here. Its id stays in the batch, so
                    // it is deleted with the others on success.
                    String eventData = checkEventData(json, sdkSendTime);
                    if (!TextUtils.isEmpty(eventData)) {
                        eventHistoryData.append(eventData).append(",");
                    }
                    // The ids become a comma list such as "3,4,5" once the trailing comma is cut,
                    // and the update and delete methods splice that list straight into IN(...).
                    historyIds.append(id + ",");
                } while (cursor.moveToNext());
                cursor.close();
                // Both builders end with a comma; for example, records a and b give "a,b," and
                // then "a,b", which is wrapped below as "[a,b]".
                if (eventHistoryData.length() > 0) {
                    eventHistoryData.deleteCharAt(eventHistoryData.length() - 1);
                }
                if (historyIds.length() > 0) {
                    historyIds.deleteCharAt(historyIds.length() - 1);
                }
                // If every row in the batch failed to parse, nothing is posted, but the ids are
                // still deleted so those rows are not read again on each tick.
                if (eventHistoryData.length() > 0) {
                    eventHistoryData.insert(0, "[");
                    json = eventHistoryData.append("]").toString();
                    LogUtils.d(" 校准以及拼接后的sendEventData json: " + json);

                    if (EventDataManager.getInstance().mEnCode == 1) {
                        LogUtils.d(" enCode为1，开启压缩event事件.");
                        byte[] enCodeData = EventDataUtils.enCodeData(json);
                        if (enCodeData != null) {
                            json = Base64.encodeToString(enCodeData,Base64.NO_WRAP);
                            LogUtils.d(" 压缩并Base64加密后的base64encode json: " + json);
                        }
                    }
                    // This calls the private overload, which marks the batch as state 1 before
                    // posting.
                    sendEventData(EventDataManager.eventUrl, json, historyIds.toString());
                } else {
                    LogUtils.d("eventHistoryData is null or length < 0.");
                    deleteEventData(historyIds.toString());
                }
            } else {
                cursor.close();
                LogUtils.d("EventDB is no user data.");
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Returns an empty string on any exception, for example when the stored uptime field is
     * missing and Long.parseLong receives an empty string; the caller then leaves that record out
     * of the batch.
     */
    private static String checkEventData(String json, long sdkTimeStamp) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // An empty or absent fid is replaced from the cache; an explicit empty string is
            // written when the cache has none, so the key is always present.
            if (TextUtils.isEmpty(jsonObject.optString(FieldConstant.__FID.getName()))) {
                String fid = EventDataManager.cacheUtils.getString("__fid");
                if (!TextUtils.isEmpty(fid)) {
                    jsonObject.put(FieldConstant.__FID.getName(), fid);
                    LogUtils.d(" => Get  __FID: "+fid);
                } else{
                    jsonObject.put(FieldConstant.__FID.getName(), "");
                    LogUtils.d(" => Get  __FID: ");
                }
            }
            // 需要校准__event_time__event_ms
            if("0".equals(jsonObject.optString(FieldConstant.SDK_TIME_ISCHECK.getName()))){
                // 根据开机以来的时间 以及固定起始时间（更换时区可能）校准真实本地事件
                long persistUpTime = Long.parseLong(jsonObject.optString(FieldConstant.ELAPSED_REALTIME.getName()));
                // 引出本地时间
                long etime = persistUpTime - TimeCalibrationUtil.mCalibrationSystemElapsedRealtime + TimeCalibrationUtil.mCalibrationTime;
                // For example, an event stored at uptime 5000 ms, with calibration taken at uptime
                // 8000 ms and calibrated time 1000000 ms, gives etime 998000, so __event_time is
                // 998 and __event_ms is 998000.
                jsonObject.put(FieldConstant.__EVENT_TIME.getName(), etime / 1000);
                jsonObject.put(FieldConstant.__EVENT_MS.getName(), etime);
            }
            // __ACTIVITE_DAYS
            int dayNum = EventDataManager.cacheUtils.getInt("__activite_days_count");
            // This overwrites any value in the record, so each event carries the active-day count
            // held at send time, not the count at capture time.
            jsonObject.put(FieldConstant.__ACTIVITE_DAYS.getName(), dayNum);
            LogUtils.d(" => Get __ACTIVITE_DAYS: "+dayNum);
            // 需要补充首次开始时间__first_start_time
            if (!"1".equals(jsonObject.optString(FieldConstant.FIRST_START_TIME_ISCHECK.getName()))) {
                // 首先获取缓存
                long firstStartTime = EventDataManager.cacheUtils.getLong("__first_start_time");
                // A cached value of -1 is treated as absent, and the time is then derived from
                // this event's uptime in seconds; unlike the user_setonce path in checkUserData,
                // the derived value is not written back to the cache.
                if (firstStartTime != -1) {
                    jsonObject.put(FieldConstant.__FIRST_START_TIME.getName(), firstStartTime);
                } else {
                    // 根据开机以来的时间 以及固定起始时间（更换时区可能）校准真实的首次事件
                    long persistUpTime = Long.parseLong(jsonObject.optString(FieldConstant.ELAPSED_REALTIME.getName()));
                    // 引出本地时间
                    long etime = persistUpTime - TimeCalibrationUtil.mCalibrationSystemElapsedRealtime + TimeCalibrationUtil.mCalibrationTime;
                    jsonObject.put(FieldConstant.__FIRST_START_TIME.getName(), etime / 1000);
                }
            }
            // 手动添加reg字段
            String regValue = jsonObject.optString(FieldConstant.__REG.getName());
            String gValue = EventDataManager.cacheUtils.getString("_geo_cty");
            // The region is filled only when the record has none and the cached value is not null;
            // an empty cached string is still written.
            if (TextUtils.isEmpty(regValue) && gValue != null) {
                jsonObject.put(FieldConstant.__REG.getName(), gValue);
            }
            // 数据状态置为2
            jsonObject.put(FieldConstant.__DATA_STATUS.getName(), 2);
            // 处理完成移除掉重合字段
            jsonObject.remove(FieldConstant.SDK_TIME_ISCHECK.getName());
            // The helper fields are removed only after the time calculations above have read them,
            // so the server does not receive them.
            jsonObject.remove(FieldConstant.ELAPSED_REALTIME.getName());
            jsonObject.remove(FieldConstant.FIRST_START_TIME_ISCHECK.getName());

            // 添加sdk发送时间
            jsonObject.put(FieldConstant.__SDK_SEND_TIME.getName(), sdkTimeStamp);
            // 添加签名sign
            String sign = jsonObject.optString(FieldConstant.__APPID.getName()) + "#" + sdkTimeStamp + "#" + jsonObject.optString(FieldConstant.__NONE_ID.getName());
            // The MD5 input is appid#sendTime#noneId, for example "a1#1234#n9", so the sign has to
            // be computed after the send time is fixed and matches the __sdk_send_time field.
            sign = EncryptUtils.encryptMD5(sign);
            jsonObject.put(FieldConstant.SIGN.getName(), sign);

            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
        return "";
    }

    /**
     * Follows the same steps as checkEventData, adds a once-per-day filter for SDK user_add
     * records and first-start handling for SDK user_setonce records, and takes its own send time
     * because only one record is sent per call.
     */
    private static String checkUserData(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            if(TextUtils.isEmpty(jsonObject.optString(FieldConstant.__FID.getName()))){
                String fid = EventDataManager.cacheUtils.getString("__fid");
                if(!TextUtils.isEmpty(fid)){
                    jsonObject.put(FieldConstant.__FID.getName(),fid);
                    LogUtils.d(" => Get  __FID: "+fid);
                }else{
                    jsonObject.put(FieldConstant.__FID.getName(),"");
                    LogUtils.d(" => Get  __FID: ");
                }
            }
            if("0".equals(jsonObject.optString(FieldConstant.SDK_TIME_ISCHECK.getName()))){
                // 根据开机以来的时间 以及固定起始时间（更换时区可能）校准真实事件
                long persistUpTime = Long.parseLong(jsonObject.optString(FieldConstant.ELAPSED_REALTIME.getName()));
                // 引出本地时间
                long etime = persistUpTime-TimeCalibrationUtil.mCalibrationSystemElapsedRealtime+TimeCalibrationUtil.mCalibrationTime;
                jsonObject.put(FieldConstant.__EVENT_TIME.getName(),etime/1000);
                jsonObject.put(FieldConstant.__EVENT_MS.getName(),etime);
            }
            String dataType = jsonObject.optString(FieldConstant.__DATA_TYPE.getName());
            JSONObject props = jsonObject.optJSONObject("props");
            // optBoolean yields false when the flag is absent, which skips both special cases
            // below.
            boolean is_sdk = props.optBoolean(FieldConstant.IS_SDK.getName());
            if("user_add".equals(dataType) && is_sdk){
                String time = jsonObject.optString(FieldConstant.__EVENT_TIME.getName());
                String preTime = EventDataManager.cacheUtils.getString("userAdd_lastTime");
                if(!TextUtils.isEmpty(preTime)){
                    // A record is dropped only when isSameData matches it to the last user_add
                    // time and the two times differ. A retry of the same record after a failed
                    // post carries exactly the time stored on its first attempt, so it is not
                    // dropped.
                    if(EventDataUtils.isSameData(time,preTime) && !time.equals(preTime)){
                        LogUtils.d("user_add events have been uploaded that day -> return nul.");
                        return null;
                    }
                    // The last time is stored before the upload succeeds, so a record that later
                    // fails still counts for the day.
                    EventDataManager.cacheUtils.putString("userAdd_lastTime",time);
                }else{
                    EventDataManager.cacheUtils.putString("userAdd_lastTime",time);
                }
            }
            if("user_setonce".equals(dataType) && is_sdk){
                // 根据开机以来的时间 以及固定起始时间（更换时区可能）校准真实的首次事件
                String isCheck = props.optString(FieldConstant.FIRST_START_TIME_ISCHECK.getName());
                if(!TextUtils.isEmpty(isCheck)){
                    // The first start time is derived only when the flag is present and not "1";
                    // it is written both to props and to the cache, where checkEventData reads it
                    // for later events.
                    if(!"1".equals(isCheck)){
                        // 获取开机以来的时间
                        long persistUpTime = Long.parseLong(jsonObject.optString(FieldConstant.ELAPSED_REALTIME.getName()));
                        // 引出本地时间
                        long etime = persistUpTime-TimeCalibrationUtil.mCalibrationSystemElapsedRealtime+TimeCalibrationUtil.mCalibrationTime;
                        props.put(FieldConstant.__FIRST_START_TIME.getName(),etime/1000L);
                        EventDataManager.cacheUtils.putLong("__first_start_time",etime/1000L);
                    }
                }
                // The flag is removed whenever it is present, whether or not it was "1".
                if(!TextUtils.isEmpty(props.optString(FieldConstant.FIRST_START_TIME_ISCHECK.getName()))){
                    props.remove(FieldConstant.FIRST_START_TIME_ISCHECK.getName());
                }
                // 手动添加reg字段
                String regValue = props.optString(FieldConstant.__REG.getName());
                String gValue = EventDataManager.cacheUtils.getString("_geo_cty");
                if(TextUtils.isEmpty(regValue) && gValue != null){
                    props.put(FieldConstant.__REG.getName(),gValue);
                }
            }
            // These fields are removed only after the steps above have read them, and
            // __data_status is set to 2 on both the event and user paths.
            props.remove(FieldConstant.IS_SDK.getName());
            jsonObject.remove(FieldConstant.ELAPSED_REALTIME.getName());
            jsonObject.remove(FieldConstant.SDK_TIME_ISCHECK.getName());
            jsonObject.put(FieldConstant.__DATA_STATUS.getName(),2);
            // The send time here is per record; for example, 1234567 ms becomes 1234 s, which is
            // used in both the field and the sign.
            long sdkSendTimeMS = TimeCalibrationUtil.getTime(SystemClock.elapsedRealtime());
            long sdkSendTime = sdkSendTimeMS / 1000;
            // 添加sdk发送时间
            jsonObject.put(FieldConstant.__SDK_SEND_TIME.getName(),sdkSendTime);
            //添加签名sign
            String sign = jsonObject.optString(FieldConstant.__APPID.getName())+"#"+sdkSendTime+"#"+jsonObject.optString(FieldConstant.__NONE_ID.getName());
            sign = EncryptUtils.encryptMD5(sign);
            jsonObject.put(FieldConstant.SIGN.getName(),sign);
            return jsonObject.toString();
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
        return "";
    }

    /**
     * Marks the batch as state 1 before posting, so the state-0 query on the next tick skips rows
     * that are in flight. onResponse deletes the rows and chains the next batch. onFailure deletes
     * the rows on a 2xx code but does not chain, so the next batch waits for the timer; any other
     * code resets the rows to 0 for a retry.
     */
    private static void sendEventData(final String url, final String json, final String id){
        try {
            // updateEventState has no catch of its own, so if it throws, this try catches the
            // exception and the POST is skipped.
            updateEventState(id,1);
            LogUtils.d(" sendEventData updateEventState to 1. ");
            HttpUtils.post(url, json, new XCallback() {

                @Override
                public void onResponse(Response response) {
                    LogUtils.d(" sendEventData success! url: "+url+", delete historyId: "+id);
                    deleteEventData(id);
                    // Chaining here drains the backlog without waiting for the timer's gap.
                    sendEventData();
                }

                @Override
                public void onFailure(Response response, int e, String msg) {
                    LogUtils.d(" sendEventData onFailure responseCode: "+response.responseCode);
                    if(response.responseCode >= 200 && response.responseCode < 300){
                        deleteEventData(id);
                        LogUtils.d(" sendEventData success! url: "+url+", delete historyId: "+id);
                    }else{
                        // 发送失败，恢复为待发送状态
                        updateEventState(id,0);
                    }
                    // Only the failure path records codes; successful onResponse calls never reach
                    // saveResponseCode.
                    saveResponseCode(url,response.responseCode);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.d(e.getMessage());
        }
    }

    /**
     * Works like the event overload but for a single user row: on success it deletes the row and
     * calls sendUserData again, and on a non-2xx failure it resets the row to 0.
     */
    private static void sendUserDataToServer(final String url, final String json, final int historyId){
        final String id = String.valueOf(historyId);
        try {
            updateUserEventState(id,1);
            LogUtils.d(" updateUserEventState to 1.");
            HttpUtils.post(url, json, new XCallback() {

                @Override
                public void onResponse(Response response) {
                    LogUtils.d(" onResponse send user data is success! url: "+url+", delete historyId: "+id);
                    deleteUserData(id);
                    sendUserData();
                }

                @Override
                public void onFailure(Response response, int e, String msg) {
                    LogUtils.d(" onFailure  is send user data responseCode: "+response.responseCode);
                    if(response.responseCode >= 200 && response.responseCode < 300){
                        deleteUserData(id);
                        LogUtils.d(" send user data is success! url: "+url+", delete historyId: "+id);
                    }else{
                        updateUserEventState(id,0);
                    }
                    saveResponseCode(url,response.responseCode);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.d(e.getMessage());
        }
    }

    /**
     * Appends each code to a per-URL string in the cached map under "send_url_code"; for example,
     * 500 then 404 on one URL gives "500|404". The class lock serializes this read-modify-write
     * between event and user callbacks.
     */
    private static synchronized void saveResponseCode(String url, int responseCode) {
        LogUtils.d(" url: "+url+" ,responseCode: "+responseCode);
        if(EventDataManager.cacheUtils == null){
            LogUtils.d(" cacheUtils is null.");
            return;
        }
        // 200 和 4000 不记录
        if(responseCode == 4000 || responseCode == 200){
            return;
        }
        HashMap<String,String> urlCodeMap = (HashMap<String, String>) EventDataManager.cacheUtils.getObject("send_url_code");
        if(urlCodeMap == null){
            urlCodeMap = new HashMap<>();
        }
        if(urlCodeMap != null){
            if(urlCodeMap.containsKey(url)){
                urlCodeMap.put(url,urlCodeMap.get(url)+"|"+responseCode);
            }else{
                urlCodeMap.put(url,responseCode+"");
            }
        }
        EventDataManager.cacheUtils.putObject("send_url_code",urlCodeMap);
    }

    /**
     * id is either a single id such as "7" or a list such as "3,4,5", and it is spliced into the
     * IN clause as it is.
     */
    public static void deleteEventData(String id){
        if(mEventDataDBHelper == null){
            LogUtils.e(" mEventDataDBHelper is null，delete is error!");
            return;
        }
        try {
            SQLiteDatabase db = mEventDataDBHelper.getWritableDatabase();
            db.execSQL("DELETE FROM easpro_android WHERE id IN(" + id + ")");
            LogUtils.d("delete id: "+id+" to DB.");
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
    }

    public static void deleteUserData(String id){
        if(mUserDataDBHelper == null){
            LogUtils.e("mUserDataDBHelper is null， delete is error!");
            return;
        }
        try {
            SQLiteDatabase db = mUserDataDBHelper.getWritableDatabase();
            db.execSQL("DELETE FROM easpro_user_android WHERE id IN(" + id + ")");
            LogUtils.d("delete id: "+id+" to DB.");
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * There is no try/catch here, so SQL errors propagate to the caller, such as the sendEventData
     * overload, whose own try catches them.
     */
    public static void updateEventState(String id,int state){
        if(mEventDataDBHelper == null){
            LogUtils.d("EventDataDBHelper is null, update is error!");
            return;
        }
        SQLiteDatabase db = mEventDataDBHelper.getWritableDatabase();
        // Rows left at 1 by a process that ended mid-post are reset to 0 in init, because both
        // send queries read only state 0.
        db.execSQL("UPDATE easpro_android SET event_state = "+state+" WHERE id IN(" + id + ")");
    }

    /**
     * Like updateEventState, errors propagate to the caller, here sendUserDataToServer.
     */
    public static void updateUserEventState(String id,int state){
        if(mUserDataDBHelper == null){
            LogUtils.e("UserDataDBHelper is null,update is error!");
            return;
        }
        SQLiteDatabase db = mUserDataDBHelper.getWritableDatabase();
        db.execSQL("UPDATE easpro_user_android SET event_state = "+state+" WHERE id IN(" + id + ")");
    }

    /**
     * Both timers run on daemon threads. A java.util.TimerTask instance can be scheduled only
     * once, so each task below can be put on a timer a single time.
     */
    public static Timer mUserTimer = new Timer(true);
    public static Timer mEventTimer = new Timer(true);

    /**
     * Each run calls the synchronized sendUserData, so a tick that overlaps a callback-chained
     * send waits for the lock.
     */
    public static TimerTask mUserTimerTask = new TimerTask() {
        @Override
        public void run() {
            LogUtils.d("gaps time: "+ EventDataManager.gap + ", query userDB send to server.");
            sendUserData();
        }
    };

    /**
     * Runs sendEventData on each tick and waits for the class lock when a chained send holds it.
     */
    public static TimerTask mEventTimerTask = new TimerTask() {
        @Override
        public void run() {
            LogUtils.d("gaps time: "+ EventDataManager.gap + ",  query eventDB send to server.");
            sendEventData();
        }
    };
}
