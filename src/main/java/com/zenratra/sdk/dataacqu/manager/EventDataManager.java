/*
 * Collects analytics for the SDK: custom events, the SDK's own automatic events (launch,
 * userlogin, eas_app_end) and user-profile updates (user_set, user_add, user_setonce). init()
 * stores the Application and cache, opens the database, picks upload servers and requests the
 * upload strategy. That request's callback starts DBManager's user and event timers. A background
 * task then loads the local "<appid>.json" schema and records the launch and first-start user
 * data. Every track* call lowercases the keys, checks them against the schema maps (the checks
 * only log), merges in preset fields and hands a JSON string to DBManager for storage. init() must
 * run before any tracking call, because mContext and cacheUtils are set only there.
 */
package com.zenratra.sdk.dataacqu.manager;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenratra.sdk.dataacqu.EventDataUtils;
import com.zenratra.sdk.dataacqu.LogUtils;
import com.zenratra.sdk.dataacqu.constant.Constant;
import com.zenratra.sdk.dataacqu.constant.FieldConstant;
import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;
import com.zenratra.sdk.dataacqu.listener.GetDataUploadStrategyCallBack;
import com.zenratra.sdk.dataacqu.listener.GetFidCallBack;
import com.zenratra.sdk.dataacqu.sqlite.DBManager;
import com.zenratra.sdk.dataacqu.utils.NetWorkStateReceiver;
import com.zenratra.sdk.dataacqu.utils.NetworkUtils;
import com.zenratra.sdk.dataacqu.utils.ThreadPoolsUtils;
import com.zenratra.sdk.dataacqu.utils.TimeCalibrationUtil;
import com.zenratra.utils.CacheUtils;
import com.zenratra.utils.EncryptUtils;
import com.zenratra.utils.http.Callback;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Request;
import com.zenratra.utils.http.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton obtained through getInstance(); instance fields hold the parsed
 * schema and compression settings, static fields hold state shared with other SDK classes.
 */
public class EventDataManager {

    /**
     * SystemClock.elapsedRealtime() captured by onResume(); onPause() subtracts it to compute play
     * time, so the two calls must alternate for the value to be meaningful.
     */
    private static long playStartTime;
    public static List<String> userUrls;
    public static List<String> eventUrls;
    /**
     * Created lazily by getInstance() on first use.
     */
    private static EventDataManager instance;

    /**
     * Default value only; getRandomUrl() overwrites it on every init with a random entry of
     * eventServerPool.
     */
    public static String eventUrl = "https://eplog1.tracker.example/track/v1/event/";
    public static String userUrl = "https://eplog1.tracker.example/track/v1/user/";

    public static Application mContext;
    /**
     * One entry is picked on first init and persisted under "user_random_url", so the user
     * endpoint stays the same across launches.
     */
    private static String[] userServerPool = {"https://eplog1.tracker.example/track/v1/user/", "https://eplog2.tracker.example/track/v1/user/", "https://eplog3.tracker.example/track/v1/user/"};

    /**
     * Unlike the user pool, a new entry is drawn on every init.
     */
    private static String[] eventServerPool = {"https://eplog1.tracker.example/track/v1/event/", "https://eplog2.tracker.example/track/v1/event/", "https://eplog3.tracker.example/track/v1/event/"};

    /**
     * Becomes 1 only when the server config returns encode == 1; no code here sets it back to 0.
     */
    public int mEnCode = 0; //app_config.json - data - eventUpload - encode
    /**
     * Replaced only by a positive encodeMount from the server config; otherwise it keeps 10.
     */
    public int mEncodeMount = 10; //app_config.json - data - eventUpload - encodeMount

    //定时上报的间隔时间（秒），由服务器配置返回
    public volatile static int gap = 5;
    //单条event事件上报的最大数量，由服务器配置返回
    public volatile static int mountNum = 1;
    /**
     * Assigned in init(); most methods dereference it directly, so calling them before init()
     * fails.
     */
    public static CacheUtils cacheUtils;
    public static String versionCode = "";
    //游戏退出游戏时间判断，默认1小时（秒）
    private int time_seconds = 3600;
    //json文件校验
    private  boolean isCheckAssetsJson = true;

    //自定义事件字段条件
    private HashMap<String, String> customFieldPropMap = new HashMap<String, String>();

    //自定义事件属性条件
    private HashMap<String, JSONArray> customPropMap = new HashMap<String, JSONArray>();

    //预设字段属性条件
    private HashMap<String, String> presetPropMap = new HashMap<String, String>();

    //user_add、user_set、user_setonce 用户信息条件
    private HashMap<String, String> userCustomPropMap = new HashMap<String, String>();

    /**
     * 校验事件属性，事件映射规则表格校验
     *
     * @param eventName
     * @param eventMaps
     */
    private void checkEventProp(String eventName, Map<String, Object> eventMaps) {
        //检验自定义事件属性
        if (customPropMap.size() > 0) {
            //每一个event的属性是JsonArray
            JSONArray jsonArray = customPropMap.get(eventName);
            // Only events named in custom_prop are type-checked; each array entry is {"f_en":
            // field, "f_type": type}. customFieldPropMap is filled here and never cleared, so
            // fields declared by any previously checked event also count as known in the
            // unknown-field pass below.
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String f_en = jsonObject.optString("f_en");
                        String f_type = jsonObject.optString("f_type");
                        //放到自定义属性Map
                        customFieldPropMap.put(f_en, f_type);

                        // Types are checked only for fields the caller actually sent; absent
                        // fields are not reported. Values go through String.valueOf, so an Integer
                        // 5 becomes "5" and passes the int check, while 5.5 fails it.
                        if (eventMaps.containsKey(f_en)) { //打点有对应的字段属性
                            if ("int".equals(f_type)) {
                                if (!(EventDataUtils.isNumeric(String.valueOf(eventMaps.get(f_en))))) {
                                    LogUtils.e(" custom_prop: " + f_en + " value type not int！");
                                }
                            } else if ("double".equals(f_type)) {
                                if (!EventDataUtils.isDouble(String.valueOf(eventMaps.get(f_en)))) {
                                    LogUtils.e(" custom_prop: " + f_en + " value type not double！");
                                }
                            } else if ("datetime".equals(f_type)) {
                                //datetime 类型暂不校验
                            }
                        }
                    } catch (Exception e) {
                        // A malformed schema entry is skipped, and the remaining entries of the
                        // array are still checked.
                        e.printStackTrace();
                        LogUtils.e(e.getLocalizedMessage());
                    }
                }
            } else {
                LogUtils.d("eventName jsonArray is null !");
            }
        } else {
            LogUtils.d("check customPropMap size is 0 !");
        }

        //检验预制属性
        if (presetPropMap.size() > 0) {
            // Preset rules are not keyed by event, so they apply to every tracked event.
            for (Map.Entry<String, String> presetMap : presetPropMap.entrySet()) {
                String key = presetMap.getKey();
                if (eventMaps.containsKey(key)) { //打点有对应的字段属性
                    String value = presetMap.getValue();
                    if ("int".equals(value)) {
                        if (!EventDataUtils.isNumeric(String.valueOf(eventMaps.get(key)))) {
                            LogUtils.e(" preset_prop: " + key + " value type not int！");
                        }
                    } else if ("double".equals(value)) {
                        if (!EventDataUtils.isDouble(String.valueOf(eventMaps.get(key)))) {
                            LogUtils.e(" preset_prop: " + key + " value type not double！");
                        }
                    }
                }
            }
        } else {
            LogUtils.d(" check presetPropMap size is 0 !");
        }

        //打点中的字段属性不在配置中时，打印错误日志
        if (eventMaps.size() > 0) {
            // Any sent key missing from both the preset rules and the accumulated custom fields is
            // logged. None of these checks stop the record from being saved.
            for (Map.Entry<String, Object> propMap : eventMaps.entrySet()) {
                String key = propMap.getKey();
                if (!presetPropMap.containsKey(key) && !customFieldPropMap.containsKey(key)) {
                    LogUtils.e(" the current field property: " + key + " ,does not exist in the appid.json config.");
                }
            }
        }
    }

    /**
     * 校验userFieldsMap，userConfig内容
     * 1.遍历map -> 判断 userConfig 字段是否存在-> 不存在(报异常)
     * 2.遍历userConfig -> 判断map字段内容 -> int、double
     *
     * @param maps
     */
    private void checkUserProp(Map<String, Object> maps) {
        // Without a loaded user schema nothing is checked beyond a single error log.
        if (userCustomPropMap.size() > 0) {
            if (maps.size() > 0) {
                for (Map.Entry<String, Object> map : maps.entrySet()) {
                    String key = map.getKey();
                    if (!userCustomPropMap.containsKey(key)) {
                        LogUtils.e(" the current field property: " + key + " ,does not exist in the userCustomPropMap appid.json config.");
                    }
                }
            }

            // Same int/double check as for events: stringify the value, then test it; datetime and
            // other types pass unchecked.
            for (Map.Entry<String, String> config : userCustomPropMap.entrySet()) {
                String key = config.getKey();
                if (maps.containsKey(key)) {
                    String value = config.getValue();
                    if ("int".equals(value)) {
                        if (!EventDataUtils.isNumeric(String.valueOf(maps.get(key)))) {
                            LogUtils.e(" user_custom_prop: " + key + " value type not int！");
                        }
                    } else if ("double".equals(value)) {
                        if (!EventDataUtils.isDouble(String.valueOf(maps.get(key)))) {
                            LogUtils.e(" user_custom_prop: " + key + " value type not double！");
                        }
                    }
                }
            }
        } else {
            LogUtils.e(" appid.json config is null");
        }
    }

    /**
     * 获取FID (接口调用为：getFid(startTime(s),appid,did,bid,fid))
     *
     * @param bid
     * @param fid
     */
    private void getFidToServer(String bid, String fid, GetFidCallBack mGetFidCallBack) {
        //获取state_info
        String eas_app_id = cacheUtils.getString("EAS_APP_ID");
        // The device id and the app id both come from the cache. The timestamp is the calibrated
        // time in whole seconds, e.g. 12345678 ms becomes "12345".
        String did = cacheUtils.getString("_did");
        String timeStamp = String.valueOf(TimeCalibrationUtil.getTime(SystemClock.elapsedRealtime()) / 1000L);
        // The result is delivered only through the callback passed in, and it may be null, as in
        // setLoginAccount().
        EventDataUtils.getFid(timeStamp, eas_app_id, did, bid, fid, mGetFidCallBack);
    }

    /**
     * Default FID callback; both outcomes are only logged and change no state.
     */
    private GetFidCallBack mGetFidCallBack = new GetFidCallBack() {
        @Override
        public void onSuccess(String status) {
            LogUtils.d( " 获取fid成功:"+status);
        }

        @Override
        public void onFailed(String error) {
            LogUtils.d(" 获取fid失败:" + error);
        }
    };

    /**
     * 获取上传策略后，启动user与event数据的定时上报
     */
    public GetDataUploadStrategyCallBack mGetDataUploadStrategyCallBack = new GetDataUploadStrategyCallBack() {
        //如果获取最大条目以及获取gap时间的接口处，配置不正确或者网络有问题 ，那么默认值为之前配置的初始值
        @Override
        public void onFailed(String error) {
            // When no strategy is available, the timers still start using the current gap, 5
            // seconds unless an earlier success changed it.
            LogUtils.d(" 获取数据最大上传条数、gap时间以及压缩配置失败: " + error);
            Timer mUserTimer = DBManager.mUserTimer;
            if (mUserTimer != null) {
                // Timer periods are in milliseconds, hence gap * 1000, e.g. gap 5 gives a first
                // run after 5000 ms and repeats every 5000 ms.
                mUserTimer.schedule(DBManager.mUserTimerTask, gap * 1000, gap * 1000);
            }
            Timer mEventTimer = DBManager.mEventTimer;
            if (mEventTimer != null) {
                mEventTimer.schedule(DBManager.mEventTimerTask, gap * 1000, gap * 1000);
            }
        }

        @Override
        public void onSuccess(int mount, int gap, int enCode, int encodeMount) {
            LogUtils.d(" 获取数据最大上传条数、gap时间以及压缩配置：, mount:  " + mount + " gap: " + gap + " enCode: " + enCode + " encodeMount: " + encodeMount);
            // Both values are applied together or not at all, e.g. mount 20 with gap 0 leaves
            // mountNum and gap unchanged.
            if(mount > 0 && gap > 0){
                EventDataManager.mountNum = mount;
                EventDataManager.gap = gap;
            }

            // Any encode value other than 1 leaves mEnCode as it was.
            if(enCode == 1){ //开启压缩
                EventDataManager.this.mEnCode = enCode;
            }

            if(encodeMount > 0){ //开启压缩的临界值
                EventDataManager.this.mEncodeMount = encodeMount;
            }

            //定时上报间隔修改
            Timer mUserTimer = DBManager.mUserTimer;
            // The static field is used rather than the parameter, which shadows it, so a rejected
            // server gap falls back to the previous interval.
            if (mUserTimer != null) {
                mUserTimer.schedule(DBManager.mUserTimerTask, EventDataManager.gap * 1000, EventDataManager.gap * 1000);
            }
            Timer mEventTimer = DBManager.mEventTimer;
            if (mEventTimer != null) {
                mEventTimer.schedule(DBManager.mEventTimerTask, EventDataManager.gap * 1000, EventDataManager.gap * 1000);
            }
        }
    };

    /**
     * 读取AssetsJson文件内容，增加校验
     *
     * @param context
     * @param eas_app_id
     */
    private synchronized void readJsonConfig(Application context, String eas_app_id) {
        // The schema is an asset whose name is the app id plus ".json"; missing or empty content
        // disables validation (see else branch).
        String json = EventDataUtils.getAssetsJson(context, eas_app_id + ".json");
        if (!TextUtils.isEmpty(json)) {
            //解析appid.json文件
            try {
                JSONObject result = new JSONObject(json);
                String sign = result.optString("sign");
                String create_time = result.optString("create_time");
                String version = result.optString("version");
                String data_sign = result.optString("data_sign");
                String data = result.optString("data");
                //sign：由app_id、version、create_time拼接生成 ---> md5(app_id, version, create_time)
                String sign_real = EncryptUtils.encryptMD5(eas_app_id + "#" + version + "#" + create_time);
                //data_sign：有data生成 --->md5(data)
                String data_sign_real = EncryptUtils.encryptMD5(data);
                // Signature mismatches are only logged; the data is still parsed and used for
                // validation.
                if (!sign_real.equals(sign)) { //校验sign
                    LogUtils.e("json配置文件错误sign不匹配.");
                }
                if (!data_sign_real.equals(data_sign)) { //校验data_sign
                    LogUtils.e("json配置文件错误data_sign不匹配,当前json文件被修改.");
                }
                // "data" is itself a JSON document stored as a string, so it is parsed a second
                // time.
                JSONObject jsonUser = new JSONObject(data);
                //user_custom_prop （用户属性映射表 ，包含user_add、user_set、user_setonce）
                JSONArray user_custom_prop = jsonUser.optJSONArray("user_custom_prop");

                // The null test in the loop condition covers a missing user_custom_prop array.
                for (int i = 0; user_custom_prop != null && i < user_custom_prop.length(); i++) {
                    JSONObject jsonObject = user_custom_prop.getJSONObject(i);
                    String f_en = jsonObject.optString("f_en");
                    String f_type = jsonObject.optString("f_type");
                    userCustomPropMap.put(f_en, f_type);
                }

                //custom_prop（事件映射表），key是事件名称 eventName:Array数组{"f_en":"xx","f_type":"xx"}
                JSONObject custom_event = jsonUser.optJSONObject("custom_prop");
                // A missing custom_prop yields an empty iterator, so the loop below does nothing.
                Iterator<String> keys = custom_event != null ? custom_event.keys() : new JSONObject().keys();
                while (keys.hasNext()) {
                    String eventName = keys.next();
                    //JSONArray中 [{"f_en":"xx","f_type":"xx"}]
                    JSONArray jsonArray = custom_event.optJSONArray(eventName); //管理起来
                    // Entries are added or overwritten and never removed; the array per event is
                    // kept whole for checkEventProp().
                    customPropMap.put(eventName, jsonArray);
                }

                //preset_prop（预置事件属性映射表）
                JSONArray preset_prop = jsonUser.optJSONArray("preset_prop");
                for (int i = 0; preset_prop != null && i < preset_prop.length(); i++) {
                    JSONObject preObject = preset_prop.getJSONObject(i);
                    String f_en = preObject.optString("f_en");
                    String f_type = preObject.optString("f_type");
                    presetPropMap.put(f_en, f_type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(e.getLocalizedMessage());
            }
        } else {
            // Switches off every schema check in trackEvents and the user track methods for the
            // rest of the process.
            isCheckAssetsJson = false;
            LogUtils.d("json配置文件不存在，不进行校验!");
        }
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static EventDataManager getInstance() {
        if (instance == null) {
            instance = new EventDataManager();
        }
        return instance;
    }

    /**
     * 1.获取用户信息
     * 2.数据校验
     * 3.数据库中读取
     */
    public void init(Application context, AcquInitCallBack acquInitCallBack) {
        LogUtils.d(" 初始化 SDK");
        cacheUtils = CacheUtils.get(context);
        mContext = context;
        //初始化数据库连接
        DBManager.init(mContext);
        AppInfo.getInstance().appinfos(mContext);
        // Upload servers are chosen before any request is issued.
        getRandomUrl(userServerPool, eventServerPool);
        // The app id must already be stored in the cache under "EAS_APP_ID"; the config request
        // below uses it even when it is null.
        final String eas_app_id = cacheUtils.getString("EAS_APP_ID");
        //重置时间校准标记
        cacheUtils.putBoolean("is_calibration_time",false);
        //获取上传策略：条数、gap
        getAppConfigToServer(eas_app_id, mGetDataUploadStrategyCallBack);
        // The strategy request is sent before this check, so the timers are scheduled through its
        // callback whether or not the network is up.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            acquInitCallBack.onInitFailed("network exception init failed.");
            LogUtils.e(" error, Network is unable! ");
        } else {
            // Only a null app id is rejected here.
            if (eas_app_id == null) {
                acquInitCallBack.onInitFailed("appid is null,please configure appid.");
                LogUtils.e(" error, appid is null! ");
            } else {
                // Success is reported before time calibration, the FID request and the GEO request
                // finish.
                acquInitCallBack.onInitSuccess();
                LogUtils.d( " 初始化成功!");
                //校准时间
                TimeCalibrationUtil.calibration();
                //获取FID
                if (!EventDataUtils.isFid()) {
                    // A FID is requested only when none is stored locally.
                    getFidToServer("", "", mGetFidCallBack);
                }
                //获取时区,GEO
                EventDataUtils.getGeo();

                //发送历史请求状态码
                if (!EventDataUtils.isFid()) {
                    // Stored request status codes are reported only under the same no-FID
                    // condition.
                    sendHistoryStatusCode();
                }
            }
        }

        // The background task runs in every branch above, so the schema load and the launch record
        // happen even after onInitFailed.
        ThreadPoolsUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //读取配置文件（内含校验sign、data_sign）
                readJsonConfig(context, eas_app_id);
                //首次启动发送user_setonce
                if (EventDataUtils.isFirstStartApp()) {
                    // isCheckMap is true for SDK-generated user records, false for the public
                    // track methods.
                    sdkAutoTrackUserData("user_setonce", true);
                }
                //每天第一次启动
                if (EventDataUtils.isFirstTimeEveryDay()) {
                    // 利用user_add来记录一天首次启动
                    sdkAutoTrackUserData("user_add", true);
                }
                // The session id is reset to -1 before the launch event is built.
                cacheUtils.putLong("__session_id", -1L);
                //sdk自动采集launch事件
                sdkAutoTrackEventData("launch");
                // Network-state monitoring starts only after the launch record has been saved.
                NetWorkStateReceiver.getInstance().registerNetWorkStateReceiver(mContext);
            }
        });
    }

    /**
     * Picks a user URL once and stores it, then picks a fresh event URL; both end up in the static
     * userUrl and eventUrl fields.
     */
    private void getRandomUrl(String[] userServerPool, String[] eventServerPool) {
        if (cacheUtils != null) {
            String user_random_url = cacheUtils.getString("user_random_url");
            if (user_random_url == null) { //sp没有存储
                // Math.random() is in [0,1), so the index is 0..length-1, e.g. 0.7 * 3 = 2.1 gives
                // index 2.
                int new_userRandom = (int) (Math.random() * (userServerPool.length));
                userUrl = userServerPool[new_userRandom];
                cacheUtils.put("user_random_url", userUrl);
            } else {
                // A stored choice wins, keeping the user endpoint stable between launches.
                userUrl = user_random_url;
            }
        }
        //每次打开app重新分配eventUrl
        int this_eventRandom = (int) (Math.random() * (eventServerPool.length));
        // Drawn on every call, so event traffic is spread across the pool per launch.
        eventUrl = eventServerPool[this_eventRandom];
        LogUtils.d("this random(userUrl): " + userUrl + ", this random(eventUrl): " + eventUrl);
    }

    public void onResume(){
        //记录开始游戏时间
        playStartTime = SystemClock.elapsedRealtime();
        LogUtils.d("resume");
    }

    /**
     * Saves an eas_app_end event carrying the seconds since the last onResume().
     */
    public void onPause(){
        LogUtils.d( "pause ");
        //发送eas_app_end
        Map<String, Object> hashMap = PresetFieldsManager.getInstance().getPresetFields("eas_app_end");
        HashMap<String, Object> sdkFieldHashMap = new HashMap<>();
        long endTime = SystemClock.elapsedRealtime();
        // Integer division drops the remainder, e.g. resume at 10000 ms and pause at 75500 ms give
        // 65. Without a prior onResume(), playStartTime is 0 and the value is the time since boot.
        long playTime = (endTime - playStartTime) / 1000;
        LogUtils.d( "game play time:" + playTime);
        sdkFieldHashMap.put(FieldConstant.__PLAY_TIME.getName(), playTime);

        //保存数据库
        DBManager.saveEventData("eas_app_end", EventDataUtils.combinJson(hashMap, sdkFieldHashMap));
    }

    /**
     * Marks the session as ended by storing -1 under "__session_id".
     */
    public void onDestroy(){
        LogUtils.d( "destroy");
        if(cacheUtils!=null){
            cacheUtils.putInt("__session_id",-1);
        }
    }

    public String getVersion() {
        return Constant.SDKVERSION;
    }

    public void setExitTime(int time_seconds) {
        LogUtils.d("setExitTime: " + time_seconds);
        this.time_seconds = time_seconds;
    }

    /**
     * userlogin
     *
     * @param bid
     * @param networkName 渠道名
     */
    public void setLoginAccount(String bid, String networkName) {

        // Stores the account and channel, refreshes the FID if one exists, then records userlogin
        // and user_set.
        LogUtils.d( " bid: " + bid + " ,networkName: " + networkName);

        // A null or empty bid aborts before anything is stored or tracked.
        if (bid == null || TextUtils.isEmpty(bid)) {
            LogUtils.e(" bid is null or isEmpty!");
            return;
        }

        if (cacheUtils == null) {
            LogUtils.d( " cacheUtils is null.");
            return;
        }

        // The network name is stored as given, including null.
        cacheUtils.putString("__network_name", networkName);
        cacheUtils.putString("__bid", bid);
        //判断本地是否已经有了本地fid，更新fid
        String local_fid = cacheUtils.getString("__fid");
        LogUtils.d( " set bid: " + bid + " fid: " + local_fid);
        // The FID is refreshed with the new bid only when a local FID exists; no callback is
        // passed.
        if (!TextUtils.isEmpty(local_fid)) {
            getFidToServer(bid, local_fid, null);
        }
        //触发userlogin事件
        sdkAutoTrackEventData("userlogin");
        // SDK-generated user_set, built from UserManager fields with isCheckMap true.
        sdkAutoTrackUserData(("user_set"), true);
    }

    /**
     * sdk自动触发事件
     *
     * @param event_name
     */
    private synchronized void sdkAutoTrackEventData(String event_name) {
        //SDK自定义字段
        HashMap<String, Object> hashMap = new HashMap<>();
        //预制属性字段
        Map<String, Object> presetFields = PresetFieldsManager.getInstance().getPresetFields(event_name);
        // The SDK adds no fields of its own, so the saved record holds only the preset fields for
        // this event.
        String s = EventDataUtils.combinJson(presetFields, hashMap);
        DBManager.saveEventData(event_name, s);
    }

    /**
     * sdk自动采集用户行为 user_set、user_add、user_setonce
     *
     * @param user_name 为 user_set、user_add、user_setonce
     * @param isCheckMap
     */
    private synchronized void sdkAutoTrackUserData(String user_name, boolean isCheckMap) {
        //用户信息字段
        Map<String, Object> userSystemFieldsMap = UserManager.getInstance().getUserSystemFieldsMap(mContext);
        // The record type is written into the system fields so user_set, user_add and user_setonce
        // can be told apart.
        userSystemFieldsMap.put(FieldConstant.__DATA_TYPE.getName(), user_name);
        //用户数据字段
        Map<String, Object> userPresetFieldsMap = UserManager.getInstance().getUserPresetFieldsMap(mContext, user_name,isCheckMap);
        //数据库保存
        String s = EventDataUtils.combinJson(userSystemFieldsMap, userPresetFieldsMap);
        // Stored under the user type name; upload is left to DBManager's user timer.
        DBManager.saveUserData(user_name, s);
    }

    /**
     * 接口调用打点
     */
    public synchronized void trackEvents(String eventName, Map<String, Object> eventMaps) {
        LogUtils.d( " 接口调用打点,map: " + eventName);
        // A null or empty map records nothing.
        if (eventMaps != null && eventMaps.size() > 0) {

            //数据转小写
            eventMaps = EventDataUtils.getKeyLowercaseMap(eventMaps);
            // The network only decides whether to retry the FID; the event is saved offline too.
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                //如果没有请求成功 并且 本地没有fid,那么再次请求fid,获取fid
                if (!EventDataUtils.isFid() && EventDataUtils.getFidStatus != -1) {
                    LogUtils.e(" 网络正常，没有本地fid，重新请求FID!");
                    getFidToServer("", "", mGetFidCallBack);
                }
            }

            //检查打点数据是否符合映射表规则（字段、字段属性；字段属性（int、double）类型）
            if (isCheckAssetsJson) {
                // Events absent from custom_prop are logged and saved without any type checking.
                if (customPropMap.size() > 0 && customPropMap.containsKey(eventName)) {
                    checkEventProp(eventName, eventMaps);
                } else {
                    LogUtils.e(" appid.json 配置文件为空或者 custom_event不包含该事件: " + eventName);
                }
            }

            // Preset fields for the event name are merged with the caller's fields into one JSON
            // string.
            Map<String, Object> presetFields = PresetFieldsManager.getInstance().getPresetFields(eventName);
            String s = EventDataUtils.combinJson(presetFields, eventMaps);
            DBManager.saveEventData(eventName, s);
        } else {
            LogUtils.d(" eventMaps集合为空->return.");
            return;
        }
    }

    /**
     * 传入json 接口调用打点
     *
     * @param eventName
     * @param eventMap
     */
    public synchronized void trackEvents(String eventName, String eventMap) {
        LogUtils.d( " 接口调用打点,传参json: " + eventName);
        // The JSON string is turned into a map and goes through the map overload, which drops a
        // null or empty result.
        Map<String, Object> map = EventDataUtils.josnToMap(eventMap);
        trackEvents(eventName, map);
    }

    /**
     * 接口调用 user_add
     *
     * @param userAddMap
     */
    public synchronized void trackUserAdd(Map<String, Object> userAddMap) {
        LogUtils.d( " 接口打点，传参map");
        // Empty or null maps are ignored; otherwise the keys are lowercased, checked, merged and
        // saved as user_add.
        if (userAddMap != null && userAddMap.size() > 0) {

            //数据转小写
            userAddMap = EventDataUtils.getKeyLowercaseMap(userAddMap);

            if (isCheckAssetsJson) {
                checkUserProp(userAddMap);
            }

            Map<String, Object> userSystemFieldsMap = UserManager.getInstance().getUserSystemFieldsMap(mContext);
            userSystemFieldsMap.put(FieldConstant.__DATA_TYPE.getName(), "user_add");
            // isCheckMap is false for caller-driven user records.
            Map<String, Object> userPresetFieldsMap = UserManager.getInstance().getUserPresetFieldsMap(mContext, "user_add",false);
            //包含预置属性，还有用户的自定义属性
            userPresetFieldsMap.putAll(userAddMap);
            String s = EventDataUtils.combinJson(userSystemFieldsMap, userPresetFieldsMap);
            DBManager.saveUserData("user_add", s);
        } else {
            LogUtils.d( " uaserAddMap集合为空,->return.");
            return;
        }
    }

    /**
     * 传入json 接口调用打点user_add
     * @param userAddInfos
     */
    public synchronized void trackUserAdd(String userAddInfos) {
        LogUtils.d( " 接口打点，传参json");
        Map<String, Object> userAddMap = EventDataUtils.josnToMap(userAddInfos);
        trackUserAdd(userAddMap);
    }
    /**
     * 接口调用 user_setonce
     *
     * @param userSetOnceMaps
     */
    public synchronized void trackUserSetOnce(Map<String, Object> userSetOnceMaps) {
        LogUtils.d( " 接口打点，传参map");
        // Same flow as trackUserAdd, tagged user_setonce.
        if (userSetOnceMaps != null && userSetOnceMaps.size() > 0) {

            //数据转小写
            userSetOnceMaps = EventDataUtils.getKeyLowercaseMap(userSetOnceMaps);

            if (isCheckAssetsJson) {
                checkUserProp(userSetOnceMaps);
            }

            Map<String, Object> userSystemFieldsMap = UserManager.getInstance().getUserSystemFieldsMap(mContext);
            userSystemFieldsMap.put(FieldConstant.__DATA_TYPE.getName(), "user_setonce");
            Map<String, Object> userPresetFieldsMap = UserManager.getInstance().getUserPresetFieldsMap(mContext, "user_setonce",false);
            //包含预置属性，还有用户的自定义属性
            userPresetFieldsMap.putAll(userSetOnceMaps);
            String s = EventDataUtils.combinJson(userSystemFieldsMap, userPresetFieldsMap);
            DBManager.saveUserData("user_setonce", s);
        } else {
            LogUtils.d( " userSetOnceMaps集合为空,->return.");
            return;
        }
    }


    /**
     * 传入json 接口调用打点user_setonce
     *
     * @param userSetOnceInfos
     */
    public synchronized void trackUserSetOnce(String userSetOnceInfos) {
        LogUtils.d( " 接口打点,传参json");
        Map<String, Object> userSetOnceMap = EventDataUtils.josnToMap(userSetOnceInfos);
        trackUserSetOnce(userSetOnceMap);
    }


    /**
     * 接口调用user_set
     *
     * @param userSetMaps
     */
    public synchronized void trackUserSet(Map<String, Object> userSetMaps) {
        LogUtils.d( " 接口打点.");
        if (userSetMaps != null && userSetMaps.size() > 0) {

            //数据转小写
            userSetMaps = EventDataUtils.getKeyLowercaseMap(userSetMaps);

            if (isCheckAssetsJson) {
                checkUserProp(userSetMaps);
            }

            // Only the diff against the cached previous user_set values decides whether a record
            // is written.
            Map<String, Object> newUserFileds = contrastUserMap(userSetMaps);
            if (newUserFileds != null && newUserFileds.size() > 0) {
                Map<String, Object> userSystemFieldsMap = UserManager.getInstance().getUserSystemFieldsMap(mContext);
                userSystemFieldsMap.put(FieldConstant.__DATA_TYPE.getName(), "user_set");
                Map<String, Object> userPresetFieldsMap = UserManager.getInstance().getUserPresetFieldsMap(mContext, "user_set",false);
                //包含预置属性，还有用户的自定义属性
                userPresetFieldsMap.putAll(userSetMaps);
                String s = EventDataUtils.combinJson(userSystemFieldsMap, userPresetFieldsMap);
                DBManager.saveUserData("user_set", s);
            } else {
                //当对比之后，传入的userSetMaps没有变化
                LogUtils.d( " trackUserSet contrast user data ,need load data is null");
            }
        } else {
            LogUtils.d("传入的userMap集合为空.");
        }
    }

    /**
     * 传入json 接口调用打点user_set
     *
     * @param userSetInfos
     */
    public synchronized void trackUserSet(String userSetInfos) {
        LogUtils.d( " 接口打点,传参json");
        Map<String, Object> userSetMap = EventDataUtils.josnToMap(userSetInfos);
        trackUserSet(userSetMap);
    }

    /**
     * 上次user_set map 与本次map对比
     *
     * @param loadUserFiledsMap 本次需要打点上报的数据
     * @return 发生变化需要上报的字段
     */
    public synchronized Map<String, Object> contrastUserMap(Map<String, Object> loadUserFiledsMap) {
        // Compares against the map cached under "dataacqu_user_custom_prop" and returns only new
        // or changed entries, updating the cache as a side effect.
        LogUtils.d( " => contrastUserMap: " + loadUserFiledsMap);
        // A null or empty input is returned unchanged and the cache is left alone.
        if (loadUserFiledsMap == null || loadUserFiledsMap.size() <= 0) {
            return loadUserFiledsMap;
        }
        //上次user_set map缓存内容
        Map<String, Object> lastUserFieldsMap = (HashMap<String, Object>) cacheUtils.getSerializable("dataacqu_user_custom_prop");
        //保存最终需要上传的字段
        Map<String, Object> needLoadUserFiledsMap = new HashMap<>();
        // Tracks whether the cache must be rewritten.
        boolean hasChange = false;
        for (Map.Entry<String, Object> entry : loadUserFiledsMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // The first entry creates the cache map; later entries then take the normal branch and
            // are added as new keys.
            if (lastUserFieldsMap == null) {
                LogUtils.d(" => contrastUserMap: lastUserFieldsMap is null");
                hasChange = true;
                lastUserFieldsMap = new HashMap<>();
                lastUserFieldsMap.put(key, value);
                needLoadUserFiledsMap.put(key, value);
            } else {
                if (lastUserFieldsMap.containsKey(key)) {
                    //判断是否发生变化，发生变化，则保存
                    if (value == null ? lastUserFieldsMap.get(key) != null : !value.equals(lastUserFieldsMap.get(key))) {
                        LogUtils.d( " => contrastUserMap: user fields has change");
                        hasChange = true;
                        needLoadUserFiledsMap.put(key, value);
                        lastUserFieldsMap.put(key, value);
                    }
                } else { //map新增key-value
                    LogUtils.d(" => contrastUserMap: add new user field");
                    hasChange = true;
                    needLoadUserFiledsMap.put(key, value);
                    lastUserFieldsMap.put(key, value);
                }
            }
        }

        //发生变化，更新缓存
        if (hasChange) {
            // The cache is rewritten only when something changed, so repeated identical calls
            // return an empty map and cause no write.
            cacheUtils.putSerializable("dataacqu_user_custom_prop", (HashMap<String, Object>) lastUserFieldsMap);
        }

        LogUtils.d( " => contrastUserMap result: " + needLoadUserFiledsMap.toString());

        return needLoadUserFiledsMap;
    }


    /**
     * 设置上传数据的log开关
     *
     * @param isDebug 是否上传数据打印 log 日志信息
     */
    public void setLogSwitch(boolean isDebug) {
        // Only toggles LogUtils' debug output.
        LogUtils.d("setLogSwitch: " + isDebug);
        LogUtils.setDebug(isDebug);
    }

    /**
     * Fetches the upload strategy for the app id and reports it through the given callback, which
     * may be null.
     */
    public void getAppConfigToServer(String appID, GetDataUploadStrategyCallBack mGetDataUploadStrategyCallBack) {
        String serverUrl = "https://epcfg.tracker.example/sapi/v1/config/"+appID;
        HttpUtils.get(serverUrl, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (mGetDataUploadStrategyCallBack != null) {
                    mGetDataUploadStrategyCallBack.onFailed(" get app data upload strategy is error: " + e.getMessage());
                }
                LogUtils.e("onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is decoded as UTF-8 before JSON parsing.
                    String resp = new String(response.responseContent, "utf-8");
                    JSONObject jsonObject = new JSONObject(resp);
                    String code = jsonObject.optString("code");
                    // The code is compared as the string "200"; any other code goes to onFailed.
                    if ("200".equals(code)) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        JSONObject eventUpload = dataObject.optJSONObject("eventUpload");

                        // optInt returns 0 for missing keys, and onSuccess treats 0 as "keep
                        // current value".
                        int mount = eventUpload.optInt("mount");
                        int gap = eventUpload.optInt("gap");

                        int enCode = eventUpload.optInt("encode");
                        int mEncodeMount = eventUpload.optInt("encodeMount");

                        if (mGetDataUploadStrategyCallBack != null) {
                            mGetDataUploadStrategyCallBack.onSuccess(mount, gap, enCode, mEncodeMount);
                        }
                    } else {
                        if (mGetDataUploadStrategyCallBack != null) {
                            mGetDataUploadStrategyCallBack.onFailed("get app data upload strategy is onResponse errorCode: " + code);
                        }
                    }
                } catch (Exception e) {
                    // Any parse error, including a missing data or eventUpload object, ends in
                    // onFailed, so the timers still start.
                    e.printStackTrace();
                    LogUtils.e( e.getMessage());
                    if (mGetDataUploadStrategyCallBack != null) {
                        mGetDataUploadStrategyCallBack.onFailed("getAppConfigToServer is Exception:  " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 发送历史状态码
     */
    private void sendHistoryStatusCode() {
        // Without a cache there is no history to send.
        if (cacheUtils == null) {
            return;
        }
        //获取上次发送的数据条目
        Map<String, String> hashMap = (HashMap<String, String>) cacheUtils.getObject("send_url_code");
        // The cached map goes from a URL to a "|"-separated history of status codes.
        if (hashMap != null && hashMap.size() > 0) {
            // Each URL is reported once with its codes tallied by getStatusCode().
            for (String url : hashMap.keySet()) {
                String status = hashMap.get(url);
                //把次数上传到服务器
                EventDataUtils.sendResultCode(url, getStatusCode(status));
            }
        }
        //重置
        cacheUtils.putObject("send_url_code", null);
    }

    /**
     * 处理sp中的ulr状态码
     *
     * @param urlStatus
     * @return
     */
    private String getStatusCode(String urlStatus) {
        // Counts each code in a "|"-separated list. E.g. "202|40001|200|40001|40001" gives 202→1,
        // 40001→3, 200→1, written as "202|1,40001|3,200|1", in HashMap order, which is not fixed.
        StringBuffer stringBuffer = new StringBuffer();
        HashMap<String, Integer> infos = new HashMap<>();
        //202|40001|200|40001|40001
        try {
            // The pipe is escaped because split() takes a regular expression.
            String[] strArr = urlStatus.split("\\|");
            for (int i = 0; i < strArr.length; i++) {
                if (infos.get(strArr[i]) != null) {
                    Integer integer = infos.get(strArr[i]);
                    infos.put(strArr[i], integer + 1);
                } else {
                    infos.put(strArr[i], 1);
                }
            }

            for (String key : infos.keySet()) {
                stringBuffer.append(key);
                stringBuffer.append("|");
                stringBuffer.append(infos.get(key));
                stringBuffer.append(",");
            }

            //如果状态码的长度>0 去掉最后一个,
            if (stringBuffer.length() > 0) {
                // Removes the trailing comma left by the loop.
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
        } catch (Exception e) {
            // A null input throws inside the try and yields whatever had been built, which is
            // nothing.
            e.printStackTrace();
            LogUtils.d(e.getMessage());
        }
        return stringBuffer.toString();
    }
}
