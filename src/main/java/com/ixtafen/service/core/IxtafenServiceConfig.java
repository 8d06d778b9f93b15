/*
 * Fetches a per-app JSON rule configuration from a CDN and hands parameter values to callers once
 * it is available. init runs once: it settles the test and debug flags, restores the ad-config
 * cache from Storage, then on a TaskRunner task copies bundled ad assets and calls fetchConfig.
 * getParam parks one callback per parameter name in pendingCallbacks. fetchConfig's download
 * callback either parses the file into RuleConfig, answers every parked callback and saves the ad
 * cache, or answers them all with null on failure. All state is static and shared in the process,
 * and state and retryCount decide whether a new download may start.
 */
package com.ixtafen.service.core;

import android.content.Context;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.service.core.info.AdConfigCache;
import com.ixtafen.service.core.info.ConfigParams;
import com.ixtafen.service.core.info.ValueInfo;

import appinfo.AppInfo;
import console.ConsoleSupport;
import util.Storage;
import util.TaskRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务配置
 */
public class IxtafenServiceConfig {
    // key -> AdConfigCache
    private static final Map<String, AdConfigCache> adConfigCache = new HashMap<>();
    /**
     * Guards init so only the first call does any work; getAndSet makes the check and the flip one
     * atomic step.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Read only by isExpired, which backs needsRefresh; the TimedCacheFactory used in fetchConfig
     * keeps its own limit and ignores this value.
     */
    private static long cacheTime = 6 * 60 * 60 * 1000; // 缓存6小时
    /**
     * Download lifecycle: WAITING until the first fetch, DOWNLOADING while it runs, then COMPLETED
     * or FAILED; only WAITING and FAILED let fetchConfig start a new download.
     */
    private enum DownloadState {
        WAITING,
        DOWNLOADING,
        COMPLETED,
        FAILED
    }
    private static volatile DownloadState state = DownloadState.WAITING;
    private static boolean test = false;
    /**
     * Counts failed downloads in this process; fetchConfig refuses to start once it reaches 5, and
     * only cleanCache resets it.
     */
    private static int retryCount = 0;
    private static boolean debug = false;
    /**
     * Set by setTest and setDebug so that init keeps a value chosen before it ran instead of
     * replacing it with the debuggable default.
     */
    private static boolean testSetByUser = false;
    private static boolean debugSetByUser = false;
    /**
     * Holds one callback per parameter name: a second getParam for the same name before the result
     * arrives replaces the first, which is then never called.
     */
    private static final Map<String, ConfigCallback> pendingCallbacks = new HashMap<>();


    /**
     * Uses a plain FileDownloader with no cache factory and no callback, so the result is neither
     * parsed into RuleConfig nor reflected in state.
     */
    public static void reDownloadConfig() {
        String appid = AppInfo.getAppId();
        if (appid == null || appid.isEmpty()) {
            IxtafenLog.logLibError("AcmeService", "AcmeAppId不能为空");
            return;
        }
        String url = "https://cdn.acme.example/cloud-configs/" + appid + ".json";
        if (debug) {
            IxtafenLog.logLibInfo("AcmeService", "重新下载：" + url);
        }
        new FileDownloader().download(url);
    }

    public static void setTest(boolean test) {
        IxtafenServiceConfig.test = test;
        testSetByUser = true;
    }
    
    public static boolean isTest() {
        return test;
    }

    public static void setDebug(boolean debug) {
        IxtafenServiceConfig.debug = debug;
        debugSetByUser = true;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * 设置配置缓存时间
     * @param second 缓存时间，单位：秒
     */
    public static void setConfigCacheTime(int second) {
        // Multiplies by a long literal so the product uses long arithmetic; for example 3600
        // seconds becomes 3,600,000 ms with no int overflow.
        cacheTime = second * 1000L;
    }

    public static boolean needsRefresh(String url, File file) {
        return isExpired(url, file);
    }

    /**
     * Registers the callback first, then answers at once only when the config is COMPLETED. In
     * WAITING or DOWNLOADING the callback waits for fetchConfig's download callback; in FAILED it
     * triggers another fetch, still subject to the retry limit.
     */
    public static void getParam(@ConfigParams String param, ConfigCallback callback) {
        boolean completed;
        synchronized (IxtafenServiceConfig.class) {
            pendingCallbacks.put(param, callback);
            completed = state == DownloadState.COMPLETED;
            if (completed) {
                pendingCallbacks.remove(param);
            }
        }
        if (completed) {
            // 已经完成下载，直接返回配置
            callback.onResult(RuleConfig.getValue(param));
        } else if (state == DownloadState.FAILED) {
            // 失败状态，重新下载
            fetchConfig();
        }
    }

    /**
     * Parse errors, including malformed JSON, are logged and swallowed; the caller still marks the
     * state COMPLETED afterwards.
     */
    private static void applyRuleConfig(String conetnt, boolean test) {
        if (conetnt == null) {
            IxtafenLog.logLibError("AcmeService", "空的规则配置");
            return;
        }
        try {
            JSONObject rootJson = new JSONObject(conetnt);
            RuleConfig.parse(rootJson, test);
        } catch (Exception e) {
            IxtafenLog.logLibError("AcmeService", "规则配置失败", e);
        }
    }

    /**
     * Returns 0 both for a missing key and for a non-numeric value, so callers cannot tell these
     * apart from a stored zero.
     */
    private static long jsonReadLong(JSONObject json, String key) {
        if (!json.has(key)) return 0;
        try {
            return json.getLong(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    private static String jsonReadString(JSONObject json, String key) {
        if (!json.has(key)) return null;
        try {
            return json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Restores entries only while the map is still empty, so a repeated call cannot overwrite
     * entries added since. A value that is not a JSON object throws out of the loop, which keeps
     * the entries read before it and drops the rest.
     */
    private static void loadAdCache() {
        if (!adConfigCache.isEmpty()) {
            return;
        }
        String jsonStr = Storage.getString("ixtafen_service_config_cache", null);
        if (jsonStr == null || jsonStr.isEmpty()) {
            return;
        }
        try {
            JSONObject rootJson = new JSONObject(jsonStr);
            Iterator<String> keys = rootJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject json = rootJson.getJSONObject(key);
                String url = jsonReadString(json, "url");
                String urlTest = jsonReadString(json, "urlTest");
                long time = jsonReadLong(json, "time");
                long timeTest = jsonReadLong(json, "timeTest");
                AdConfigCache adConfig = new AdConfigCache(key);
                adConfig.url = url;
                adConfig.urlTest = urlTest;
                adConfig.time = time;
                adConfig.timeTest = timeTest;
                adConfigCache.put(key, adConfig);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the whole map as one JSON object under a single Storage key, each entry holding
     * url, urlTest, time and timeTest; org.json drops a key put with a null value, and loadAdCache
     * later reads that key back as null.
     */
    private static synchronized void saveAdCache() {
        JSONObject rootJson = new JSONObject();
        Set<String> keySet = adConfigCache.keySet();
        for (String key : keySet) {
            AdConfigCache adConfig = adConfigCache.get(key);
            if (adConfig == null) continue;
            JSONObject json = new JSONObject();
            try {
                json.put("url", adConfig.url);
                json.put("urlTest", adConfig.urlTest);
                json.put("time", adConfig.time);
                json.put("timeTest", adConfig.timeTest);
                rootJson.put(key, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Storage.putString("ixtafen_service_config_cache", rootJson.toString());
    }

    /**
     * Sets a persisted flag that makes the next isExpired call report expiry once, whatever the
     * file's age.
     */
    public static void skipOnceCache() {
        Storage.putBoolean("ixtafen_service_skip_once_cache", true);
    }

    /**
     * With the default six hours, a json file modified seven hours ago is older than 21,600,000 ms
     * and is expired. A missing file has lastModified 0, so it always counts as expired, and a
     * path not ending in "json" is always expired.
     */
    private static boolean isExpired(String path, File file) {
        // 跳过一次缓存
        if (Storage.getBoolean("ixtafen_service_skip_once_cache", false)) {
            // Clearing the flag before returning makes the skip apply to exactly one check, even
            // when several files are checked in a row.
            Storage.putBoolean("ixtafen_service_skip_once_cache", false);
            return true;
        }
        if (path.endsWith("json")) {
            return System.currentTimeMillis() - file.lastModified() > cacheTime;
        } else {
            return true;
        }
    }

    private static synchronized void fetchConfig() {
        // The limit is checked before the state, so after five failures even a FAILED state cannot
        // start a download until cleanCache resets the count.
        if (retryCount >= 5) {
            // 失败5次，就不再重试
            IxtafenLog.logLibInfo("AcmeService", "超出重试次数，本次启动不再重新下载");
            return;
        }
        // A call while DOWNLOADING or COMPLETED does nothing, because parked callbacks are
        // answered by the running download or were answered already.
        if (state == DownloadState.WAITING || state == DownloadState.FAILED) {
            String appid = AppInfo.getAppId();
            if (appid == null || appid.isEmpty()) {
                IxtafenLog.logLibError("AcmeService", "AcmeAppId不能为空");
                state = DownloadState.FAILED;
                // 处理所有等待的回调
                HashMap<String, ConfigCallback> callbacksCopy = new HashMap<>(pendingCallbacks);
                for (String param : callbacksCopy.keySet()) {
                    ConfigCallback cb = pendingCallbacks.get(param);
                    if (cb != null) {
                        cb.onResult(null);
                        pendingCallbacks.remove(param);
                    }
                }
                return;
            }
            String url = "https://cdn.acme.example/cloud-configs/" + appid + ".json";
            if (debug) {
                IxtafenLog.logLibInfo("AcmeService", url);
            }
            FileDownloader downloader = new FileDownloader();
            // The timed cache factory lets a recent enough file count as success without a network
            // request, reported synchronously inside download.
            downloader.setCacheFactory(new FileDownloader.TimedCacheFactory());
            // Set before download because download may call the callback synchronously for a valid
            // cached file, and that callback sets COMPLETED; setting DOWNLOADING afterwards would
            // overwrite it.
            state = DownloadState.DOWNLOADING;
            downloader.download(url, new FileDownloader.DownloadCallback() {
                @Override
                public void onResult(FileDownloader.DownloadInfo info, FileDownloader.DownloadResult result) {
                    // STATUS_PROGRESS results also arrive here during the download and match
                    // neither branch, leaving state and callbacks untouched.
                    if (result.status == FileDownloader.DownloadResult.STATUS_SUCCESS) {
                        String content = FileStore.Reader.readString(info.path);
                        // Uses the test flag as it stands when the download finishes, not when it
                        // started.
                        applyRuleConfig(content, test);
                        // 复制回调映射表以避免并发修改异常
                        HashMap<String, ConfigCallback> callbacksCopy;
                        synchronized (IxtafenServiceConfig.class) {
                            state = DownloadState.COMPLETED;
                            callbacksCopy = new HashMap<>(pendingCallbacks);
                            pendingCallbacks.clear();
                        }
                        for (String param : callbacksCopy.keySet()) {
                            // Each parked parameter is looked up only after RuleConfig has been
                            // filled, so a parameter the config lacks gets whatever
                            // RuleConfig.getValue returns for it.
                            ValueInfo valueInfo = RuleConfig.getValue(param);
                            ConfigCallback cb = callbacksCopy.get(param);
                            if (cb != null) {
                                cb.onResult(valueInfo);
                            }
                        }
                        IxtafenLog.logLibInfo("AcmeService", "解析路由配置成功");

                        // 缓存广告配置
                        saveAdCache();
                    } else if (result.status == FileDownloader.DownloadResult.STATUS_FAILED) {
                        // A failure raises the retry count and leaves FAILED, so the next getParam
                        // tries again until the count reaches 5.
                        HashMap<String, ConfigCallback> callbacksCopy;
                        synchronized (IxtafenServiceConfig.class) {
                            retryCount++;
                            state = DownloadState.FAILED;
                            callbacksCopy = new HashMap<>(pendingCallbacks);
                            pendingCallbacks.clear();
                        }
                        // 通知所有等待的回调
                        for (String param : callbacksCopy.keySet()) {
                            ConfigCallback cb = callbacksCopy.get(param);
                            if (cb != null) {
                                cb.onResult(null);
                            }
                        }
                    }
                }
            });
        }
    }

    public interface ConfigCallback {
        void onResult(ValueInfo value);
    }

    /**
     * Runs on the TaskRunner task, so the asset copy always finishes before the fetch starts.
     */
    private static void loadAssetsAndFetch(Context context) {
        // 复制广告资源
        copyAdAssets(context);
        
        // 启动配置拉取
        fetchConfig();
    }
    
    /**
     * Deletes the file that FileDownloader.getFile maps the config URL to, empties RuleConfig and
     * sets FAILED with a zero retry count, so the next getParam starts a fresh download.
     */
    public static void cleanCache() {
        String appid = AppInfo.getAppId();
        if (appid == null || appid.isEmpty()) {
            return;
        }
        String url = "https://cdn.acme.example/cloud-configs/" + appid + ".json";
        File file = FileDownloader.getFile(url);
        if (file.exists()) {
            file.delete();
        }
        RuleConfig.clear();
        state = DownloadState.FAILED;
        retryCount = 0; // 重置重试次数
    }

    /**
     * 初始化配置
     * @param context Context
     */
    public static void init(Context context) {
        // Order matters: FileDownloader.init sets the home path that copyAdAssets and getFile
        // depend on, and both flags are settled before the background fetch reads test.
        if (!initialized.getAndSet(true)) {
            AppInfo.init(context);
            FileDownloader.init(context);
            registerConsoleSwitches();
            // Precedence for each flag: the debuggable default applies only when no setter ran,
            // and a value saved from the console switch overrides both.
            if (!testSetByUser) {
                test = AppInfo.isDebuggable();
            }
            if (!debugSetByUser) {
                debug = AppInfo.isDebuggable();
            }
            String testStr = Storage.getString("ixtafen_service_is_test", null);
            if (testStr != null) {
                test = Boolean.parseBoolean(testStr);
            }
            String debugStr = Storage.getString("ixtafen_service_is_debug", null);
            if (debugStr != null) {
                debug = Boolean.parseBoolean(debugStr);
            }
            loadAdCache(); // 加载广告缓存
            
            // 复制广告资源并拉取配置
            TaskRunner.execute(() -> loadAssetsAndFetch(context));
        }
    }

    /**
     * Switches exist only in debuggable builds with the console available; each change goes
     * through the setter and is persisted, so init restores it on the next launch.
     */
    private static void registerConsoleSwitches() {
        if (!AppInfo.isDebuggable()) {
            return;
        }
        if (ConsoleSupport.isAvailable()) {
            IxtafenConsole.registerSwitch("Acme服务测试模式", new SwitchCallback() {
                @Override
                public void onChange(boolean isOn) {
                    setTest(isOn);
                    Storage.putString("ixtafen_service_is_test", String.valueOf(isOn));
                }

                @Override
                public boolean onGet() {
                    return isTest();
                }
            });
            IxtafenConsole.registerSwitch("Acme服务详细日志", new SwitchCallback() {
                @Override
                public void onChange(boolean isOn) {
                    setDebug(isOn);
                    Storage.putString("ixtafen_service_is_debug", String.valueOf(isOn));
                }

                @Override
                public boolean onGet() {
                    return isDebug();
                }
            });
        }
    }

    /**
     * Copies each file in the assets "ads" folder into the downloader home path under the same
     * name and leaves files already there untouched; an IOException ends the loop, so any
     * remaining files stay uncopied.
     */
    private static void copyAdAssets(Context context) {
        try {
            // 复制assets中ads目录下的文件到本地，已存在的文件跳过
            String[] assetFiles = context.getAssets().list("ads"); // assets目录下的ads文件夹
            
            if (assetFiles != null) {
                for(String file : assetFiles) {
                    String savePath = FileDownloader.getHomePath() + file;
                    if (!FileStore.exists(savePath)) {
                        InputStream inputStream = context.getAssets().open("ads/" + file);
                        if (inputStream != null) {
                            FileStore.copy(inputStream, savePath);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
