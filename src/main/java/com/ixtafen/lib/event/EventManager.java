/*
 * Sets up analytics once per process and routes app events to the tracking SDKs. init runs its
 * body only on the first call. It starts IxtafenSdk2, reloads the debug event record and, when
 * local config allows, starts Umeng (pre-init), Zenratra and, outside China, the third-party step.
 * It also registers console services, plugins, a log switch, a launcher callback and a check list.
 * Generic, pay, ad and item events are turned into maps, common properties are merged in, and the
 * result is sent to Zenratra. The Firebase, Umeng and Adjust methods send straight to one SDK on
 * SdkExecutor. The static maps and collectInfo are shared state, guarded by the class lock and,
 * for common properties, by the map's own monitor.
 */
package com.ixtafen.lib.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.LauncherCallback;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.detect.SdkDetector;
import com.ixtafen.lib.core.util.GsonHolder;
import com.ixtafen.lib.core.util.ReflectUtils;
import com.ixtafen.lib.core.util.SdkExecutor;
import com.ixtafen.lib.core.util.SharedPrefs;
import com.ixtafen.lib.event.analytics.AdjustHelper;
import com.ixtafen.lib.event.analytics.ZenratraHelper;
import com.ixtafen.lib.event.analytics.FirebaseHelper;
import com.ixtafen.lib.event.analytics.UmengHelper;
import com.ixtafen.lib.event.check.CheckListManager;
import com.ixtafen.lib.event.check.EventCheckManager;
import com.ixtafen.lib.event.info.AdEventInfo;
import com.ixtafen.lib.event.info.CollectEventInfo;
import com.ixtafen.lib.event.info.PayEventInfo;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventManager {
    /**
     * Key/value pairs merged into every event that goes through logWithCommon; the setter and the
     * merge both lock on this map.
     */
    private static final Map<String, Object> commonProperties = new HashMap<>();
    /**
     * Holds the last non-null value set per key through setUserProperty; a null value removes the
     * key.
     */
    private static final Map<String, Object> userProperties = new HashMap<>();
    /**
     * Debug-only record of dispatched events, saved as JSON under "ixtafen_event_collect";
     * loadCollectInfo replaces it with the stored copy only when the version names match.
     */
    private static CollectEventInfo collectInfo = new CollectEventInfo();

    /**
     * getAndSet lets only the first init call run the body; a second caller returns at once, even
     * while the first is still running.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Kept apart from initialized so initThirdParty can be reached from init (outside China) or
     * called later by the app, and still run its body once.
     */
    private static final AtomicBoolean thirdPartyInitialized = new AtomicBoolean(false);

    public static void init(Application app) {
        if (initialized.getAndSet(true)) {
            return;
        }
        // Runs before anything below reads the local config, install record or debug flag through
        // IxtafenSdk2.
        IxtafenSdk2.init(app);

        // Loaded before any event can be recorded, so events already stored for the same app
        // version are kept and appended to.
        loadCollectInfo();
        // When canInitEvent is false, no analytics SDK is started here, but the console
        // registrations below still happen.
        if (IxtafenSdk2.getLocalConfig().canInitEvent()) {
            // Only the Umeng pre-init runs here; the full init with the push secret happens in
            // initThirdParty.
            initUmeng(app);
            if (SdkDetector.hasFirebaseRemoteConfigAndData()) {
                ZenratraHelper.init(app, IxtafenSdk2.isDebug());
            }
            // In China neither the full Umeng init nor Adjust starts here; they start only when
            // initThirdParty is called separately.
            if (!IxtafenSdk2.getLocalConfig().isInChina()) {
                initThirdParty(app);
            }
        }

        // Runs whether or not canInitEvent is true, so the SDK uuid is attached as soon as
        // Firebase is detected.
        if (SdkDetector.hasFirebaseAnalyticsAndPolicy()) {
            FirebaseHelper.setUserProperty3(app, "ixtafen_sdk_uuid", IxtafenSdk2.getInstallRecord().getUuid());
        }

        IxtafenConsole.registerService("event", new DeepEventService());
        IxtafenConsole.registerService("analysis", new AnalysisService());

        // The event UI plugins are registered only if their classes can be loaded; a null from
        // loadClass skips that plugin.
        Class<?> cl = ReflectUtils.loadClass("com.ixtafen.lib.ui.event.IIxtafenEventActivity");
        if (cl != null) {
            IxtafenConsole.registerPlugin("埋点统计", R.drawable.ixtafen_event_plugin_icon, cl);
        }
        Class<?> cl2 = ReflectUtils.loadClass("com.ixtafen.lib.ui.event.IIxtafenEventCheckedActivity");
        if (cl2 != null) {
            IxtafenConsole.registerPlugin("埋点检查", R.drawable.ixtafen_event_plugin_icon, cl2);
        }

        // onChange updates the live log flag and also saves it to config; onGet reads the saved
        // config, so the console shows the stored state.
        IxtafenConsole.registerSwitch("埋点日志", new SwitchCallback() {
            @Override
            public void onChange(boolean isOpen) {
                IxtafenLog.setEventLog(isOpen);
                SdkLocalConfig config = IxtafenSdk2.getLocalConfig();
                config.getLogCatConfig().setEventLog(isOpen);
                config.saveToAdmin();
            }

            @Override
            public boolean onGet() {
                return IxtafenSdk2.getLocalConfig().getLogCatConfig().isEventLogEnabled();
            }
        });

        IxtafenConsole.registerLauncherCallback(new LauncherListener());
        IxtafenConsole.registerCheckList(new EventCheckList());
    }

    private static void initUmeng(Context app) {
        if (SdkDetector.hasUmengAnalyticsConfig()) {
            String umengKey = IxtafenSdk2.getLocalConfig().getUmengKey();
            if (umengKey != null && !umengKey.isEmpty()) {
                UmengHelper.preInit(app, IxtafenSdk2.getLocalConfig().getUmengKey(), IxtafenSdk2.getLocalConfig().getChannel());
            } else {
                IxtafenLog.logSdkError("Umeng初始化失败:umengKey不能为空");
            }
        }
    }

    public static void initThirdParty(Application app) {
        if (!IxtafenSdk2.getLocalConfig().canInitEvent()) {
            return;
        }
        // canInitEvent is checked before the flag, so a call made while events are disabled does
        // not use up the single run; a later call after enabling can still initialize.
        if (thirdPartyInitialized.getAndSet(true)) {
            return;
        }
        initUmengWithPush(app);
        initAdjust(app);
    }

    private static void initUmengWithPush(Context app) {
        if (SdkDetector.hasUmengAnalyticsConfig()) {
            String umengKey = IxtafenSdk2.getLocalConfig().getUmengKey();
            if (umengKey != null && !umengKey.isEmpty()) {
                UmengHelper.init(app, umengKey, IxtafenSdk2.getLocalConfig().getChannel(), IxtafenSdk2.getLocalConfig().getUmengPushSecret());
            } else {
                IxtafenLog.logSdkError("Umeng初始化失败:umengKey不能为空");
            }
        }
    }

    private static void initAdjust(Context app) {
        if (SdkDetector.hasAdjustAndUnityConfig()) {
            // The IMEI and OAID reads run before AdjustHelper.init, and only when the matching
            // detectors report support.
            if (SdkDetector.hasAdjustImeiAndUnity()) {
                AdjustHelper.readImei();
            }
            if (SdkDetector.hasAdjustOaidAndUnity()) {
                AdjustHelper.readOaid();
            }
            String adjustKey = IxtafenSdk2.getLocalConfig().getAdjustKey();
            if (adjustKey != null && !adjustKey.isEmpty()) {
                AdjustHelper.init(app, adjustKey, IxtafenSdk2.getLocalConfig().isDebug());
            } else {
                IxtafenLog.logSdkError("Adjust初始化失败:adjustKey不能为空");
            }
        }
    }

    /**
     * Start and stop are no-ops; only resume and pause are forwarded to the SDKs.
     */
    public static void onActivityStart(Activity activity) {

    }

    public static void onActivityStop(Activity activity) {

    }

    public static void onActivityResume(Activity activity) {
        // Forwards to Adjust, then Umeng, and only when events are enabled; onActivityPause calls
        // them in the reverse order.
        if (!IxtafenSdk2.getLocalConfig().canInitEvent()) {
            return;
        }
        if (SdkDetector.hasAdjustAndUnityConfig()) {
            AdjustHelper.onResume();
        }
        if (SdkDetector.hasUmengAnalyticsConfig()) {
            UmengHelper.onResume(activity);
        }
    }

    public static void onActivityPause(Activity activity) {
        if (!IxtafenSdk2.getLocalConfig().canInitEvent()) {
            return;
        }
        if (SdkDetector.hasUmengAnalyticsConfig()) {
            UmengHelper.onPause(activity);
        }
        if (SdkDetector.hasAdjustAndUnityConfig()) {
            AdjustHelper.onPause();
        }
    }

    // 标准事件
    public static synchronized void logEvent(@NonNull String eventName, @Nullable Bundle bundle) {

        // A null bundle is replaced with an empty one, so the event is still sent, carrying only
        // the common properties.
        if (bundle == null) {
            logBundleEvent(eventName, new Bundle(), true);
        } else {
            logBundleEvent(eventName, bundle, true);
        }
    }

    // 内购事件
    public static synchronized void logPayEvent(PayEventInfo info) {
        // The event name comes from the info object's field, and its parameters from toBundle.
        Bundle bundle = info.toBundle();
        logBundleEvent(info.eventName, bundle, true);
    }

    // Adjust事件
    public static synchronized void logAdjustEvent(@NonNull String eventName) {
        // The detector check and the tracking run on the executor thread; the method's lock covers
        // only the scheduling.
        runAsync(() -> {
            if (SdkDetector.hasAdjustAndUnityConfig()) {
                IxtafenLog.logEvent("Adjust", eventName);
                AdjustHelper.trackEvent(eventName);
            }
        });
    }

    // 广告事件
    public static synchronized void logEventWithAdInfo(AdEventInfo info) {
        Bundle bundle = info.toBundle();
        logBundleEvent(info.eventName, bundle, true);
    }

    // 自定义事件
    public static synchronized void logEventWithParams(@NonNull String eventName, @Nullable Map<String, Object> params) {
        if (params == null) {
            logWithCommon(eventName, new HashMap<>(), true);
        } else {
            logWithCommon(eventName, params, true);
        }
    }

    // item事件
    public static synchronized void logItemEvent(@NonNull String eventName, @Nullable String itemId, @Nullable String orderId) {
        // Blank or null ids are left out. For example, itemId "" and orderId "A1" give a bundle
        // with only order_id=A1.
        Bundle bundle = new Bundle();
        if (orderId != null && !orderId.isEmpty()) {
            bundle.putString("order_id", orderId);
        }
        if (itemId != null && !itemId.isEmpty()) {
            bundle.putString("item_id", itemId);
        }
        logBundleEvent(eventName, bundle, true);
    }

    // Firebase事件
    public static synchronized void logAnalyticsEvent(@NonNull Context context, @NonNull String eventName, @Nullable Bundle bundle) {
        runAsync(() -> {
            if (SdkDetector.hasFirebaseAnalyticsAndPolicy()) {
                // The name only picks the log tag; every event on this path is sent to Firebase.
                if ("Total_Ads_Revenue_01".equals(eventName) || "purchase".equals(eventName) || "Total_Ads_Revenue_02".equals(eventName)) {
                    IxtafenLog.logEvent("太极", eventName, bundle);
                } else if ("ad_impression".equals(eventName)) {
                    IxtafenLog.logEvent("ARO", eventName, bundle);
                } else {
                    IxtafenLog.logEvent("Firebase", eventName, bundle);
                }
                FirebaseHelper.logEvent3(context, eventName, bundle);
                if (IxtafenSdk2.isDebug()) {
                    // In debug builds, Firebase events are also added to the collect record, with
                    // null bundle values removed by bundleToMap.
                    recordCollectEvent(eventName, bundleToMap(bundle));
                }
            }
        });
    }

    // 友盟事件
    public static synchronized void logUmengEvent(@NonNull Context context, @NonNull String eventName, @Nullable Map<String, Object> params) {
        // Runs on the executor; params is passed to Umeng as given, with no common properties
        // merged in.
        runAsync(() -> {
            if (SdkDetector.hasUmengAnalyticsConfig()) {
                IxtafenLog.logEvent("Umeng", eventName, params);
                UmengHelper.trackEventObject(context, eventName, params);
            }
        });
    }

    // 设置用户属性
    public static void setUserProperty(String key, @Nullable Object value) {
        // A null value removes the key locally, but nothing is sent to the tracker, so a value
        // reported earlier stays there. Non-null values are sent only when Zenratra is available,
        // but they are always stored in userProperties.
        if (value == null) {
            userProperties.remove(key);
        } else {
            userProperties.put(key, value);
            if (SdkDetector.hasFirebaseRemoteConfigAndData()) {
                Map<String, Object> trackMap = new HashMap<>();
                trackMap.put(key, value);
                ZenratraHelper.trackUserSet(trackMap);
                IxtafenLog.i("【设置用户属性】key=" + key + ",value=" + value);
            }
        }
    }

    // 设置公共属性
    public static synchronized void setCommonProperty(String key, @Nullable Object value) {
        // Uses the same map monitor as the merge in logWithCommon, so a set or remove never runs
        // during a merge.
        synchronized (commonProperties) {
            if (value == null) {
                commonProperties.remove(key);
            } else {
                commonProperties.put(key, value);
            }
        }
    }

    // 设置用户属性一次
    public static void setUserPropertyOnce(String key, @Nullable Object value) {
        // Keys already sent are not tracked here; each call with a non-null value goes to
        // trackUserSetOnce, which keeps the first value of a key.
        if (value == null) {
            return;
        }
        if (SdkDetector.hasFirebaseRemoteConfigAndData()) {
            Map<String, Object> trackMap = new HashMap<>();
            trackMap.put(key, value);
            ZenratraHelper.trackUserSetOnce(trackMap);
            IxtafenLog.i("【设置用户属性-once】key=" + key + ",value=" + value);
        }
    }

    /**
     * A null bundle gives an empty map, and keys whose value is null are skipped, so the map never
     * holds null values.
     */
    private static Map<String, Object> bundleToMap(@Nullable Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object obj = bundle.get(key);
                if (obj != null) {
                    map.put(key, obj);
                }
            }
        }
        return map;
    }

    private static void runAsync(Runnable runnable) {
        SdkExecutor.execute(runnable);
    }

    private static synchronized void logBundleEvent(@NonNull String eventName, @NonNull Bundle bundle, boolean needMerge) {
        logWithCommon(eventName, bundleToMap(bundle), needMerge);
    }

    private static synchronized void logWithCommon(@NonNull String eventName, @NonNull Map<String, Object> map, boolean needMerge) {
        // The input is copied, so the caller's map, or the one built from a bundle, is never
        // changed by the merge.
        Map<String, Object> eventMap = new HashMap<>(map);
        // 公共参数添加
        synchronized (commonProperties) {
            for (String key : commonProperties.keySet()) {
                Object value = commonProperties.get(key);
                // Event values win over common ones. With common {channel=gp, lang=en} and event
                // {channel=x}, the result is {channel=x, lang=en}.
                if (value != null && !eventMap.containsKey(key)) {
                    eventMap.put(key, value);
                }
            }
        }
        dispatchEvent(eventName, eventMap);
    }

    private static synchronized void dispatchEvent(@NonNull String eventName, @NonNull Map<String, Object> eventMap) {
        // Every event that reaches the SDKs goes to the Zenratra tracker only, and only when
        // hasFirebaseRemoteConfigAndData() is true. Otherwise the event is dropped without a log
        // line, so Umeng, Firebase and Adjust never see events sent through logEvent or
        // logEventWithParams.
        dispatchEventToSdks(eventName, eventMap);
    }

    private static synchronized void dispatchEventToSdks(@NonNull String eventName, @NonNull Map<String, Object> eventMap) {
        // 一帆埋点
        if (SdkDetector.hasFirebaseRemoteConfigAndData()) {
            IxtafenLog.logEvent("YF", eventName, eventMap);
            ZenratraHelper.trackEvents(eventName, eventMap);
            recordCollectEvent(eventName, eventMap);
        }
    }

    /**
     * Called from dispatchEventToSdks and from the Firebase executor task; the class lock
     * serializes the add and the rewrite of the whole JSON record.
     */
    private static synchronized void recordCollectEvent(@NonNull String eventName, @NonNull Map<String, Object> paramMap) {
        if (IxtafenSdk2.isDebug()) {
            collectInfo.addEvent(eventName, paramMap);
            SharedPrefs.putString("ixtafen_event_collect", GsonHolder.getGson().toJson(collectInfo));
            // A failed check only logs an error; the event has already been sent and recorded.
            if (!CheckListManager.checkEvent(eventName, paramMap)) {
                IxtafenLog.e("【埋点】该埋点存在错误，请检查【" + eventName + "】");
            }
        }
    }

    private static synchronized void loadCollectInfo() {
        if (IxtafenSdk2.isDebug()) {
            String str = SharedPrefs.getString("ixtafen_event_collect", null);
            if (str != null && !str.isEmpty()) {
                CollectEventInfo info = GsonHolder.getGson().fromJson(str, CollectEventInfo.class);
                // If the stored record is for another version name, the fresh collectInfo is kept,
                // and the save below overwrites the old record.
                if (info != null && IxtafenSdk2.getInstallRecord().getCurrentVersionName().equals(info.version)) {
                    collectInfo = info;
                }
            }
            collectInfo.version = IxtafenSdk2.getInstallRecord().getCurrentVersionName();
            SharedPrefs.putString("ixtafen_event_collect", GsonHolder.getGson().toJson(collectInfo));
        }
    }

    /**
     * Returns the live shared object, which recordCollectEvent keeps changing.
     */
    public static CollectEventInfo getCollectInfo() {
        return collectInfo;
    }

    /**
     * Loads the event check rules when the console launcher is created with an activity.
     */
    private static class LauncherListener implements LauncherCallback {
        @Override
        public void onCreate(Activity activity) {
            EventCheckManager.loadEventChecks(activity);
        }
    }

    private static class AnalysisService implements ServiceImp {
        @Override
        @NonNull
        public ServiceStatus onGetStatus() {
            ServiceStatus serviceStatus = new ServiceStatus();
            serviceStatus.setName("分析服务");
            StringBuilder builder = new StringBuilder();
            // Counts the detected analytics components, from 0 to 3, one for each of Umeng,
            // Firebase and Adjust.
            int state = 0;
            if (SdkDetector.hasUmengAnalyticsConfig()) {
                builder.append("友盟").append(" | ");
                state++;
            }
            if (SdkDetector.hasFirebaseAnalyticsAndPolicy()) {
                builder.append("Firebase").append(" | ");
                state++;
            }
            if (SdkDetector.hasAdjustAndUnityConfig()) {
                builder.append("Adjust").append(" | ");
                state++;
            }
            // Each match appends " | ". Trimming three characters removes the last separator,
            // for example "友盟 | Firebase".
            if (builder.length() > 2) {
                serviceStatus.setContent(builder.substring(0, builder.length() - 3));
            } else {
                serviceStatus.setContent("未接入分析组件");
            }
            // State mapping: none gives 2 with a tip, all three give 1, and two give 1 only in
            // China; any other count gives 4. For example, Umeng plus Firebase in China gives
            // state 1.
            if (state == 0) {
                serviceStatus.setState(2);
                serviceStatus.setTip("不能不接入分析组件");
            } else if (state == 3) {
                serviceStatus.setState(1);
            } else {
                if (IxtafenSdk2.getLocalConfig().isInChina()) {
                    if (state == 2) {
                        serviceStatus.setState(1);
                    } else {
                        serviceStatus.setState(4);
                        serviceStatus.setTip("分析组件不全，请根据实际情况判断");
                    }
                } else {
                    serviceStatus.setState(4);
                    serviceStatus.setTip("分析组件不全，请根据实际情况判断");
                }
            }
            return serviceStatus;
        }
    }

    private static class DeepEventService implements ServiceImp {
        @Override
        @NonNull
        public ServiceStatus onGetStatus() {
            ServiceStatus serviceStatus = new ServiceStatus();
            serviceStatus.setName("深度埋点");
            SdkLocalConfig config = IxtafenSdk2.getLocalConfig();
            // The content joins tracker availability and the auto flag. With auto on and Zenratra
            // missing, it reads "无(自动)" with state 2; with auto off, the state is 0 whatever is
            // detected.
            String ext = config.isAutoEvent() ? "(自动)" : "(非自动)";
            serviceStatus.setContent((SdkDetector.hasFirebaseRemoteConfigAndData() ? "一帆埋点" : "无") + ext);
            if (config.isAutoEvent()) {
                if (SdkDetector.hasFirebaseRemoteConfigAndData()) {
                    serviceStatus.setState(1);
                } else {
                    serviceStatus.setTip("没有导入一帆埋点库");
                    serviceStatus.setState(2);
                }
            } else {
                serviceStatus.setState(0);
            }
            return serviceStatus;
        }
    }

    private static class EventCheckList implements CheckImp {
        @Override
        @NonNull
        public List<CheckStatus> onGetStatus() {
            // Hands the console the statuses computed by CheckListManager.
            return CheckListManager.getStatuses();
        }
    }
}
