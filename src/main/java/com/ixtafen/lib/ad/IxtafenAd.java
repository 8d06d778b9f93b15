/*
 * Static entry point that sends ad lifecycle, loading, availability checks and show/hide requests
 * to one swappable AdAdapter, with an optional IAdController strategy that can veto showing. init
 * runs once: it starts SdkManager, may replace the default adapter with one named by
 * AdapterConfig, initialises that adapter and attaches the private AdEventListener. That listener
 * turns adapter callbacks into analytics events, first-time counters, revenue reports and
 * controller notifications. Show methods ask the controller first, then log an ad_call event when
 * enabled, then delegate to the adapter and log the result. All state lives in static fields
 * shared by every caller, so setAdAdapter must run before init to get the listener attached.
 */
package com.ixtafen.lib.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.adapter.AdAdapter;
import com.ixtafen.lib.ad.adapter.DefaultAdAdapter;
import com.ixtafen.lib.ad.anno.AdType;
import com.ixtafen.lib.ad.controller.IAdController;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.EventOLConfig;
import com.ixtafen.lib.ad.info.SceneInfo;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.log.IxtafenLog;

import config.AdapterConfig;

import counting.CountingLogger;

import event.EventKeys;
import event.EventLogger;
import event.EventParams;

import plugin.PluginChecker;

import sdk.SdkManager;

import java.util.concurrent.atomic.AtomicBoolean;

import storage.EventFlags;

import listener.AdListener;
import listener.AdLoadCallback;
import listener.InterstitialCallback;
import listener.SplashCallback;
import listener.VideoCallback;

import tracker.AdjustLtvTracker;
import tracker.MediationTracker;
import tracker.NetworkChecker;
import tracker.RevenueReporter;

/**
 * 广告SDK入口，全部为静态方法
 */
public class IxtafenAd {
    /**
     * Guards init so its body runs once per process; getAndSet makes a second or concurrent call
     * see true and return at once. isInit does not read this flag; it asks the adapter instead.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Every public method delegates to this adapter. It starts as a DefaultAdAdapter, which init
     * and the status service both treat as having no real adapter.
     */
    private static AdAdapter adAdapter = new DefaultAdAdapter();
    /**
     * Optional strategy; while null, every controller check is skipped and the adapter alone
     * decides. Methods copy it into a local first, so a single call uses one controller
     * throughout.
     */
    private static IAdController adController;
    /**
     * Holds the remote switches for ad_call (interstitial, video, splash), load start, load and
     * load fail events. Each check reads them fresh through get().
     */
    private static final EventOLConfig eventConfig = new EventOLConfig();
    /**
     * Shared mutable instance handed out by getConfig; no method in this class reads its fields.
     */
    private static final AdConfig config = new AdConfig();
    /**
     * Set once inside init. The first load start of each ad type reports the whole seconds elapsed
     * since this moment.
     */
    private static long initTime = 0L;
    /**
     * One-shot flag set by skipInterstitialOnce and cleared only when showInterstitial takes its
     * refusal path.
     */
    private static boolean skipInterstitial = false;

    /**
     * 交由广告适配器处理 attachBaseContext
     * @param context Context
     * @param targetContext 对应的Activity
     * @return 适配器返回的Context
     */
    public static Context attachBaseContext(Context context, Activity targetContext) {
        // Goes to whichever adapter is held now. Before init that is the default adapter, unless
        // setAdAdapter already ran.
        return adAdapter.attachBaseContext(context, targetContext);
    }

    /**
     * 添加广告监听器
     * @param listener 广告监听器
     */
    public static void addAdListener(@NonNull AdListener listener) {
        // Listeners attach to the current adapter instance. A listener added before the adapter is
        // swapped stays on the old instance.
        adAdapter.addListener(listener);
    }

    /**
     * 移除广告监听器
     * @param listener 广告监听器
     */
    public static void removeAdListener(@NonNull AdListener listener) {
        adAdapter.removeListener(listener);
    }

    /**
     * 初始化广告，只会执行一次
     * @param application Application
     */
    public static void init(Application application) {
        // The flag flips before any work is done, so if a later step throws, subsequent calls
        // still skip the whole body.
        if (!initialized.getAndSet(true)) {
            initTime = System.currentTimeMillis();
            SdkManager.init(application);
            // Must come before adAdapter.init, so that the configured adapter, not the default
            // one, is initialised and receives the event listener.
            initAdapterFromConfig(application);
            IxtafenLog.logSdkInfo("【广告】初始化成功:" + adAdapter.getAdName());
            adAdapter.init(application);
            // Added after the adapter's own init; from then on every adapter event also feeds
            // analytics, counters, revenue reporting and the controller.
            adAdapter.addListener(new AdEventListener());
            // Debug builds only: registers the status service that reports ad health in the
            // console.
            if (SdkManager.isDebug()) {
                IxtafenConsole.registerService("ad", new AdStatusService());
            }
        }
    }

    private static void initAdapterFromConfig(Application application) {
        // Replaces the adapter only while it is still the default. An adapter given earlier
        // through setAdAdapter therefore wins over configuration.
        AdapterConfig.load(application);
        if (AdapterConfig.hasAdapter() && adAdapter instanceof DefaultAdAdapter) {
            String name = AdapterConfig.getAdapterClassName();
            if (name != null) {
                // createAdAdapter returns null when the class cannot be found or instantiated, and
                // the default adapter is then kept.
                AdAdapter created = createAdAdapter(name);
                if (created != null) {
                    adAdapter = created;
                }
            }
        }
    }
    private static AdAdapter createAdAdapter(String className) {
        try {
            // Reflection needs a public no-argument constructor. The three caught exceptions are
            // printed and turn into a null result.
            Class<?> cls = Class.forName(className);
            return (AdAdapter) cls.newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 同意隐私协议回调，当前为空实现
     * @param application Application
     */
    public static void agreePrivacy(Application application) {}

    /**
     * 转发给广告适配器, 在 {@link Activity#onCreate(Bundle)} 中调用  <br>
     * @param activity Activity
     */
    public static void onCreate(Activity activity) {
        adAdapter.onCreate(activity);
    }

    /**
     * 转发给广告适配器, 在 {@link Activity#onResume()} 中调用  <br>
     * @param activity Activity
     */
    public static void onResume(Activity activity) {
        adAdapter.onResume(activity);
    }

    /**
     * 转发给广告适配器, 在 {@link Activity#onPause()} 中调用  <br>
     * @param activity Activity
     */
    public static void onPause(Activity activity) {
        adAdapter.onPause(activity);
    }

    /**
     * 转发给广告适配器, 在 {@link Activity#onDestroy()} 中调用  <br>
     * @param activity Activity
     */
    public static void onDestroy(Activity activity) {
        adAdapter.onDestroy(activity);
    }

    /**
     * 获取是否初始化
     * @return true:初始化
     */
    public static boolean isInit() {
        // Follows the adapter's own state rather than the init guard, so it can differ from
        // whether init was called.
        return adAdapter.isInitialized();
    }

    /**
     * 设置广告适配器
     * @param adapter 广告适配器
     */
    public static void setAdAdapter(@NonNull AdAdapter adapter) {
        // Swapping the adapter does not initialise it or attach the internal event listener. init
        // does both, for the adapter held at that moment.
        adAdapter = adapter;
    }

    public static void setAdController(@Nullable IAdController controller) {
        // Passing null removes every strategy check from the show and canShowAd paths.
        adController = controller;
    }
    /**
     * Returns the single shared instance, so a change made by one caller is seen by all.
     */
    public static AdConfig getConfig() {
        return config;
    }

    /**
     * 加载广告
     * @param context Context
     * @param type 广告类型，详见： {@link AdType}
     * @param callback 加载回调
     */
    public static void loadAd(Context context, @AdType String type, AdLoadCallback callback) {
        // Loads straight through the adapter, with no controller check and no event logging.
        adAdapter.loadAd(context, type, callback);
    }

    /**
     * 是否有广告
     * @param context Context
     * @param type 广告类型，详见： {@link AdType}
     * <ul>
     *     <li>{@code "banner"} 横幅</li>
     *     <li>{@code "interstitial"} 插屏</li>
     *     <li>{@code "interstitial_video"} 插屏视频</li>
     *     <li>{@code "video"} 激励视频</li>
     *     <li>{@code "native"} 信息流</li>
     *     <li>{@code "splash"} 开屏</li>
     * </ul>
     * @return true:有，false:无
     */
    public static boolean hasAd(Context context, @AdType String type) {
        // Native and any unrecognised type count as available without asking the adapter. A null
        // type throws NullPointerException from the string switch.
        boolean result;
        switch (type) {
            case "banner":
                result = adAdapter.hasBanner(context);
                break;
            case "interstitial":
                result = adAdapter.hasInterstitial(context);
                break;
            case "interstitial_video":
                result = adAdapter.hasInterstitialVideo(context);
                break;
            case "video":
                result = adAdapter.hasVideo(context);
                break;
            case "splash":
                result = adAdapter.hasSplash(context);
                break;
            case "native":
            default:
                result = true;
                break;
        }
        IxtafenLog.logAdInfo("【has" + type + "】" + adAdapter.getAdName() + ":" + result);
        return result;
    }

    /**
     * Same result as hasAd with banner, but it skips the type switch.
     */
    public static boolean hasBanner(Context context) {
        boolean hasBanner = adAdapter.hasBanner(context);
        IxtafenLog.logAdInfo("【hasBanner】" + adAdapter.getAdName() + ":" + hasBanner);
        return hasBanner;
    }

    public static boolean hasInterstitial(Context context) {
        boolean hasInterstitial = adAdapter.hasInterstitial(context);
        IxtafenLog.logAdInfo("【hasInterstitial】" + adAdapter.getAdName() + ":" + hasInterstitial);
        return hasInterstitial;
    }

    public static boolean hasVideo(Context context) {
        boolean hasVideo = adAdapter.hasVideo(context);
        IxtafenLog.logAdInfo("【hasVideo】" + adAdapter.getAdName() + ":" + hasVideo);
        return hasVideo;
    }

    /**
     * 是否能显示广告，默认使用 {@link SceneInfo#SceneInfo()}<br>
     * @param context Context
     * @param type 广告类型，详见： {@link AdType}
     * <ul>
     *     <li>{@code "banner"} 横幅</li>
     *     <li>{@code "interstitial"} 插屏</li>
     *     <li>{@code "interstitial_video"} 插屏视频</li>
     *     <li>{@code "video"} 激励视频</li>
     *     <li>{@code "native"} 信息流</li>
     *     <li>{@code "splash"} 开屏</li>
     * </ul>
     * @return true:有，false:无
     */
    public static boolean canShowAd(Context context, @AdType String type) {
        // Builds a new default SceneInfo, so the controller judges the default scene and its
        // must-be setting.
        return canShowAd(context, type, new SceneInfo());
    }

    /**
     * 是否有广告，额外会理会 自定义策略IAdController
     * @param context Context
     * @param type 广告类型，详见： {@link AdType}
     * <ul>
     *     <li>{@code "banner"} 横幅</li>
     *     <li>{@code "interstitial"} 插屏</li>
     *     <li>{@code "interstitial_video"} 插屏视频</li>
     *     <li>{@code "video"} 激励视频</li>
     *     <li>{@code "native"} 信息流</li>
     *     <li>{@code "splash"} 开屏</li>
     * </ul>
     * @param sceneInfo 场景信息
     */
    public static boolean canShowAd(Context context, @AdType String type, @NonNull SceneInfo sceneInfo) {
        // The controller is snapshotted for this call. A must-be scene bypasses the strategy
        // entirely, leaving only the adapter's availability to decide.
        IAdController controller = adController;
        //在广告策略里面判断，如果不能显示就返回false
        if(!sceneInfo.isMustBe() && controller != null) {
            boolean b = true;
            // Example: for video, a refusing controller returns false at once; an accepting one
            // falls through to hasAd(context, video). An unknown type leaves b true.
            switch (type) {
                case "banner":
                    b = controller.canShowBanner(sceneInfo);
                    break;
                case "interstitial":
                    b = controller.canShowInterstitial(sceneInfo);
                    break;
                case "interstitial_video":
                    b = controller.canShowInterstitialVideo(sceneInfo);
                    break;
                case "video":
                    b = controller.canShowVideo(sceneInfo);
                    break;
                case "splash":
                    b = controller.canShowSplash(sceneInfo);
                    break;
                case "native":
                    b = controller.canShowNative(sceneInfo);
                    break;
                default:
                    break;
            }
            if (!b) {
                return false;
            }
        }
        // Availability is always the last gate, so a controller's yes still needs the adapter to
        // have the ad (native always passes in hasAd).
        return hasAd(context, type);
    }
    //region 广告展示函数
    /**
     * 显示Banner，默认使用DefaultSceneInfo，详见：{@link SceneInfo#SceneInfo()}<br>
     * @param context Context
     * @param containerView 广告容器
     * @return 是否显示
     */
    public static boolean showBanner(Context context, ViewGroup containerView) {
        return showBanner(context, new SceneInfo(), containerView);
    }
    /**
     * 显示Banner<br>
     * @param context Context
     * @param sceneInfo 触发场景
     * @param containerView 广告容器
     * @return 是否显示
     */
    public static boolean showBanner(Context context, @NonNull SceneInfo sceneInfo, ViewGroup containerView) {
        // Unlike showInterstitial and canShowAd, this gate ignores isMustBe, so the controller can
        // veto even a must-be banner scene.
        IAdController controller = adController;
        //在广告策略里面判断，如果不能显示就返回false
        if (controller != null && !controller.canShowBanner(sceneInfo)) {
            IxtafenLog.logAdInfo("【showBanner】" + adAdapter.getAdName() + ":false:不满足广告策略控制器条件");
            return false;
        }
        // The adapter's result is returned as is. No ad_call event is ever logged for banners.
        boolean b = adAdapter.showBanner(context, containerView, sceneInfo);
        IxtafenLog.logAdInfo("【showBanner】" + adAdapter.getAdName() + ":" + b);
        return b;
    }
    /**
     * 隐藏Banner，默认使用DefaultSceneInfo，详见：{@link SceneInfo#SceneInfo()}<br>
     * @param context Context
     */
    public static void hideBanner(Context context) {
        hideBanner(context, new SceneInfo());
    }
    /**
     * 隐藏Banner
     * @param context Context
     * @param sceneInfo 触发场景
     */
    public static void hideBanner(Context context, @NonNull SceneInfo sceneInfo) {
        // Hides through the adapter with no controller check. AdEventListener also calls this when
        // a banner closes and the controller allows closing it.
        adAdapter.hideBanner(context, sceneInfo);
        IxtafenLog.logAdInfo("【hideBanner】" + adAdapter.getAdName());
    }

    /**
     * 显示插屏，默认使用DefaultSceneInfo，详见：{@link SceneInfo#SceneInfo()}<br>
     * @param context Context
     * @return 是否显示
     */
    public static boolean showInterstitial(Context context) {
        // Without a SceneInfo the default callback is onInterstitialDone; with a SceneInfo and no
        // callback it is onInterstitialEvent. Both do nothing.
        return showInterstitial(context, new SceneInfo(), IxtafenAd::onInterstitialDone);
    }
    /**
     * 显示插屏，默认使用DefaultSceneInfo，详见：{@link SceneInfo#SceneInfo()}<br>
     * @param context Context
     * @param interstitialCallback 监听广告回调
     * @return 是否显示
     */
    public static boolean showInterstitial(Context context, InterstitialCallback interstitialCallback) {
        return showInterstitial(context, new SceneInfo(), interstitialCallback);
    }
    /**
     * 显示插屏
     * @param context Context
     * @param sceneInfo 触发场景
     * @return 是否显示
     */
    public static boolean showInterstitial(Context context, @NonNull SceneInfo sceneInfo) {
        return showInterstitial(context, sceneInfo, IxtafenAd::onInterstitialEvent);
    }
    /**
     * 显示插屏
     * @param context Context
     * @param sceneInfo 触发场景
     * @param interstitialCallback 监听广告回调
     * @return 是否显示
     */
    public static boolean showInterstitial(Context context, @NonNull SceneInfo sceneInfo, InterstitialCallback interstitialCallback) {
        // Refused when the scene is not must-be, a controller exists, and either the controller
        // says no or a skip is pending. With no controller or a must-be scene, the skip flag is
        // neither honoured nor cleared, so it waits for a later call.
        IAdController controller = adController;
        //优先在广告策略里面判断，如果不能显示就返回false
        if(!sceneInfo.isMustBe() && controller != null && (!controller.canShowInterstitial(sceneInfo) || skipInterstitial)) {
            if (skipInterstitial) {
                IxtafenLog.logAdInfo("【showInterstitial】" + adAdapter.getAdName() + ":false:跳过一次插屏");
            } else {
                IxtafenLog.logAdInfo("【showInterstitial】" + adAdapter.getAdName() + ":false:不满足广告策略控制器条件");
            }
            // Cleared whichever condition caused the refusal. One skipInterstitialOnce therefore
            // suppresses at most one interstitial, and a controller refusal also uses up a pending
            // skip.
            skipInterstitial = false;
            return false;
        }
        // Availability is read only to fill the has-ad field of the ad_call event; the show
        // attempt runs whatever it returns.
        boolean hasInterstitial = adAdapter.hasInterstitial(context);
        // Sent only when the event plugin is present and the remote switch for interstitial calls
        // is on.
        if (PluginChecker.isEventEnabled() && eventConfig.get().onAdCallInterstitial) {
            EventLogger.log("ad_call", new EventParams.Builder()
                    .put(EventKeys.SCENE_ID, sceneInfo.getSceneId())
                    .put(EventKeys.AD_ID, sceneInfo.getAdId())
                    .put(EventKeys.AD_TYPE, "interstitial")
                    .put(EventKeys.HAS_AD, hasInterstitial)
                    .build());
        }
        // The wrapper forwards only the close callback to interstitialCallback and drops the
        // native flag.
        boolean b = adAdapter.showInterstitial(context, sceneInfo, new AdListener<AdInfo>() {
            @Override
            public void onAdClose(AdInfo adInfo, boolean isNative) {
                interstitialCallback.onAdClose(adInfo);
            }
        });
        IxtafenLog.logAdInfo("【showInterstitial】" + adAdapter.getAdName() + ":" + b);
        return b;
    }
    // 默认插屏回调，不做处理
    private static void onInterstitialDone(AdInfo info) {
    }
    // 默认插屏回调，不做处理
    private static void onInterstitialEvent(AdInfo info) {
    }

    /**
     * 显示视频
     * @param context Context
     * @param adId 广告ID
     * @param videoCallback 视频回调
     * @return 是否显示
     */
    public static boolean showVideo(Context context, @Nullable String adId, VideoCallback videoCallback) {
        return showVideo(context, new SceneInfo.Builder().setAdId(adId).build(), new AdListener<AdInfo>() {
            @Override
            public void onAdClose(AdInfo adInfo, boolean isNative) {
                throw null;
            }
        });
    }
    /**
     * 显示视频
     * @param context Context
     * @param sceneInfo 触发场景
     * @return 是否显示
     */
    public static boolean showVideo(Context context, @NonNull SceneInfo sceneInfo, VideoCallback videoCallback) {
        return showVideo(context, sceneInfo, new AdListener<AdInfo>() {
            @Override
            public void onAdClose(AdInfo adInfo, boolean isNative) {
                throw null;
            }
        });
    }
    /**
     * 显示视频
     * @param context Context
     * @param sceneInfo 触发场景
     * @return 是否显示
     */
    public static boolean showVideo(Context context, @NonNull SceneInfo sceneInfo, AdListener adListener) {
        // No isMustBe bypass here: the controller can refuse any video scene.
        IAdController controller = adController;
        //在广告策略里面判断，如果不能显示就返回false
        if(controller != null && !controller.canShowVideo(sceneInfo)) {
            IxtafenLog.logAdInfo("【showVideo】" + adAdapter.getAdName() + ":false:不满足广告策略控制器条件");
            return false;
        }
        // As with interstitials, this value only fills the event; the adapter is asked to show
        // even when it is false.
        boolean hasVideo = adAdapter.hasVideo(context);
        if (PluginChecker.isEventEnabled() && eventConfig.get().onAdCallVideo) {
            EventLogger.log("ad_call", new EventParams.Builder()
                    .put(EventKeys.SCENE_ID, sceneInfo.getSceneId())
                    .put(EventKeys.AD_ID, sceneInfo.getAdId())
                    .put(EventKeys.AD_TYPE, "video")
                    .put(EventKeys.HAS_AD, hasVideo)
                    .build());
        }
        boolean b = adAdapter.showVideo(context, sceneInfo, adListener);
        IxtafenLog.logAdInfo("【showVideo】" + adAdapter.getAdName() + ":" + b);
        // Only a failed show triggers a network check, and only when automatic checking is
        // configured and the checker plugin exists.
        if (!b && SdkManager.getSdkConfig().isAutoCheckNetwork() && PluginChecker.isNetworkCheckEnabled()) {
            NetworkChecker.check(context);
        }
        return b;
    }
    //endregion
    //region 隐藏广告
    /**
     * 隐藏Native
     * @param context Context
     * @param sceneInfo 触发场景
     */
    public static void hideNative(Context context, @NonNull SceneInfo sceneInfo) {
        // Unlike hideBanner, this path writes no log line, and it has no controller check.
        adAdapter.hideNative(context, sceneInfo);
    }
    /**
     * 跳过一次插屏，一般用在，你想跳过某个时机的插屏时<br>
     * 另外，在一个时机内调用多次时，只会跳过一个插屏
     */
    public static void skipInterstitialOnce() {
        // A boolean, not a counter: several calls before the next showInterstitial still cause a
        // single skip.
        skipInterstitial = true;
    }
    /**
     * 获取Banner的高度
     * @param context Context
     * @return 高度
     */
    public static int getBannerHeight(Context context) {
        // Read from the adapter on each call; nothing is cached here.
        return adAdapter.getBannerHeight(context);
    }
    //endregion

    /** 显示原生广告<br>
     * @param context Context
     * @param containerView 广告容器
     * @param adId 广告ID
     */
    public static boolean showNative(Context context, ViewGroup containerView, String adId) {
        // Builds a scene with only the ad ID set; every other field keeps the builder's defaults.
        return showNative(context, new SceneInfo.Builder().setAdId(adId).build(), containerView);
    }
    /** 显示原生广告<br>
     * @param context Context
     * @param sceneInfo 触发场景
     * @param containerView 广告容器
     */
    public static boolean showNative(Context context, @NonNull SceneInfo sceneInfo, ViewGroup containerView) {
        // The controller gate has no must-be bypass, and native shows log no ad_call event.
        IAdController controller = adController;
        //在广告策略里面判断，如果不能显示就返回false
        if (controller != null && !controller.canShowNative(sceneInfo)) {
            IxtafenLog.logAdInfo("【showNative】" + adAdapter.getAdName() + ":false:不满足广告策略控制器条件");
            return false;
        }
        boolean b = adAdapter.showNative(context, containerView, sceneInfo);
        IxtafenLog.logAdInfo("【showNative】" + adAdapter.getAdName() + ":" + b);
        return b;
    }
    /**
     * 显示开屏<br>
     * @param context Context
     * @param containerView 广告容器
     * @param splashCallback 开屏回调
     */
    public static boolean showSplash(Context context, ViewGroup containerView, SplashCallback splashCallback) {
        return showSplash(context, new SceneInfo(), containerView, splashCallback);
    }
    /**
     * 显示开屏<br>
     * @param context Context
     * @param containerView 广告容器
     * @param sceneInfo 触发场景
     */
    public static boolean showSplash(Context context, @NonNull SceneInfo sceneInfo, ViewGroup containerView, SplashCallback splashCallback) {
        // Same order as showVideo: a controller veto with no must-be bypass, then an availability
        // read for the event, then the show attempt.
        IAdController controller = adController;
        //在广告策略里面判断，如果不能显示就返回false
        if (controller != null && !controller.canShowSplash(sceneInfo)) {
            IxtafenLog.logAdInfo("【showSplash】" + adAdapter.getAdName() + ":false:不满足广告策略控制器条件");
            return false;
        }
        boolean hasSplash = adAdapter.hasSplash(context);
        if (PluginChecker.isEventEnabled() && eventConfig.get().onAdCallSplash) {
            EventLogger.log("ad_call", new EventParams.Builder()
                    .put(EventKeys.SCENE_ID, sceneInfo.getSceneId())
                    .put(EventKeys.AD_ID, sceneInfo.getAdId())
                    .put(EventKeys.AD_TYPE, "splash")
                    .put(EventKeys.HAS_AD, hasSplash)
                    .build());
        }
        boolean b = adAdapter.showSplash(context, containerView, sceneInfo, new AdListener<AdInfo>() {
            @Override
            public void onAdClose(AdInfo adInfo, boolean isNative) {
                throw null;
            }
        });
        IxtafenLog.logAdInfo("【showSplash】" + adAdapter.getAdName() + ":" + b);
        return b;
    }

    /**
     * Attached once in init. It turns each adapter callback into debug logs, analytics events,
     * first-time counters, controller notifications and revenue forwarding. Each branch runs only
     * when PluginChecker reports the matching plugin.
     */
    private static class AdEventListener implements AdListener<AdInfo> {
        /**
         * Builds the common payload of the ad_* events. Scene and ad IDs are added only when the
         * AdInfo carries a SceneInfo; type, platform, code, price and the current user ID are
         * always added.
         */
        private void reportAdEvent(String name, AdInfo adInfo) {
            EventParams.Builder builder = new EventParams.Builder();
            SceneInfo sceneInfo = adInfo.getSceneInfo();
            if (sceneInfo != null) {
                builder.put(EventKeys.SCENE_ID, sceneInfo.getSceneId());
                builder.put(EventKeys.AD_ID, sceneInfo.getAdId());
            }
            builder.put(EventKeys.AD_TYPE, adInfo.getType());
            builder.put(EventKeys.PLATFORM, adInfo.getPlatform());
            builder.put(EventKeys.CODE, adInfo.getCode());
            builder.put(EventKeys.USER_ID, SdkManager.getUserId());
            builder.put(EventKeys.REVENUE_PRICE, adInfo.getRevenuePrice());
            EventLogger.log(name, builder.build());
        }

        @Override
        public void onAdClick(AdInfo adInfo) {
            if (SdkManager.isDebug()) {
                IxtafenLog.logAdInfo("【onAdClick】" + adAdapter.getAdName() + ":type=" + adInfo.getType() + ",platform=" + adInfo.getPlatform());
            }
            // Clicks are gated only by the event plugin; no eventConfig switch applies.
            if (PluginChecker.isEventEnabled()) {
                reportAdEvent("ad_click", adInfo);
            }
        }

        @Override
        public void onAdClose(AdInfo adInfo, boolean isNative) {
            if (SdkManager.isDebug()) {
                IxtafenLog.logAdInfo("【onAdClose】" + adAdapter.getAdName() + ":" + isNative + ",type=" + adInfo.getType() + ",platform=" + adInfo.getPlatform());
            }
            // The controller hears every close first. For a banner it may then ask for hiding,
            // which goes through hideBanner using the current top activity.
            IAdController controller = adController;
            if (controller != null) {
                controller.onAdClose(adInfo);
                if ("banner".equals(adInfo.getType())) {
                    if (controller.canCloseBanner()) {
                        IxtafenAd.hideBanner(SdkManager.getTopActivity());
                    }
                }
            }
        }

        @Override
        public void onAdShow(AdInfo adInfo) {
            if (SdkManager.isDebug()) {
                IxtafenLog.logAdInfo("【onAdShow】" + adAdapter.getAdName() + ":type=" + adInfo.getType() + ",platform=" + adInfo.getPlatform() + ",code=" + adInfo.getCode());
            }
            IAdController controller = adController;
            if (controller != null) {
                controller.onAdShow(adInfo);
            }
            // Mediation tracking takes priority. The LTV tracker runs only when there is no
            // mediation SDK and a token is configured.
            if (PluginChecker.hasMediationSdk()) {
                MediationTracker.onAdShow(SdkManager.getTopActivity(), adInfo);
            } else if (PluginChecker.hasAdjust()) {
                String token = SdkManager.getSdkConfig().getLtvAdjustToken();
                if (token != null) {
                    AdjustLtvTracker.track(token, adInfo);
                }
            }
        }

        @Override
        public void onAdLoadStart(AdInfo adInfo) {
            if (SdkManager.isDebug()) {
                IxtafenLog.logAdInfo("【onAdLoadStart】" + adAdapter.getAdName() + ":type=" + adInfo.getType() + ",platform=" + adInfo.getPlatform());
            }
            if (PluginChecker.isEventEnabled()) {
                // The ad_load_start event follows its remote switch, but the first-request counter
                // below runs whenever events are enabled.
                if (eventConfig.get().onAdLoadStart) {
                    reportAdEvent("ad_load_start", adInfo);
                }
                // The key holds one flag per ad type and defaults to true. Writing false before
                // logging means the counter is sent once per type, for as long as EventFlags keeps
                // the value.
                String key = "ixtafen_sdk_event_onAdStartLoad_" + adInfo.getType();
                // 每种广告类型只上报一次首次请求
                if (EventFlags.getBoolean(key, true)) {
                    EventFlags.putBoolean(key, false);
                    Bundle bundle = new Bundle();
                    bundle.putString("target_key", "ad_request");
                    bundle.putString("ad_type", adInfo.getType());
                    // Whole seconds since init, by integer division. Example: init at 1,000 ms and
                    // a first load start at 13,900 ms give 12,900 / 1000 = 12.
                    bundle.putLong("amount", (System.currentTimeMillis() - initTime) / 1000);
                    CountingLogger.log("ad_counting", bundle);
                }
            }
        }

        @Override
        public void onAdLoadFail(AdInfo adInfo, String msg) {
            if (SdkManager.isDebug()) {
                IxtafenLog.logAdError("【onAdLoadFail】" + adAdapter.getAdName() + ":type=" + adInfo.getType() + ",platform=" + adInfo.getPlatform() + "\n" + msg);
            }
            // Load failures are reported only when both the plugin and their switch are on; there
            // is no first-time counter for them.
            if (PluginChecker.isEventEnabled() && eventConfig.get().onAdLoadFail) {
                reportAdEvent("ad_load_fail", adInfo);
            }
        }

        @Override
        public void onAdLoad(AdInfo adInfo) {
            if (SdkManager.isDebug()) {
                IxtafenLog.logAdInfo("【onAdLoad】" + adAdapter.getAdName() + ":type=" + adInfo.getType() + ",platform=" + adInfo.getPlatform());
            }
            if (PluginChecker.isEventEnabled()) {
                if (eventConfig.get().onAdLoad) {
                    reportAdEvent("ad_load", adInfo);
                }
                // The first-fill counter mirrors the first-request one, keyed by ad type, but
                // carries latency instead of elapsed time.
                String key = "ixtafen_sdk_event_onAdLoad_" + adInfo.getType();
                // 每种广告类型只上报一次首次填充
                if (EventFlags.getBoolean(key, true)) {
                    EventFlags.putBoolean(key, false);
                    Bundle bundle = new Bundle();
                    bundle.putString("target_key", "ad_fill");
                    bundle.putString("ad_type", adInfo.getType());
                    // amount is added only with a mediation SDK and a parseable latency. Example:
                    // "850" gives amount 850; a non-numeric value is logged as an error, and the
                    // counter is still sent without amount.
                    if (PluginChecker.hasMediationSdk()) {
                        String data = adInfo.getData("waterfall.latencyMillis");
                        if (data != null && !data.isEmpty()) {
                            try {
                                bundle.putLong("amount", Long.parseLong(data));
                            } catch (Exception e) {
                                IxtafenLog.e("解析waterfall.latencyMillis出错", e);
                            }
                        }
                    }
                    CountingLogger.log("ad_counting", bundle);

                }
            }
        }

        @Override
        public void onAdRevenuePaid(AdInfo adInfo) {
            if (SdkManager.isDebug()) {
                IxtafenLog.logAdInfo("【onAdRevenuePaid】" + adAdapter.getAdName() + ":type=" + adInfo.getType() + ",platform=" + adInfo.getPlatform() + ",price=" + adInfo.getRevenuePrice());
            }
            if (PluginChecker.isEventEnabled()) {
                reportAdEvent("ad_revenue", adInfo);
            }
            // Direct revenue reporting needs the reporting plugin, no external reporter and the
            // config switch. The RevenueReporter and mediation calls below are checked
            // independently, so one payment can reach several sinks.
            if (!PluginChecker.hasExternalRevenueReport() && PluginChecker.hasRevenueReport() && SdkManager.getSdkConfig().getPluginConfig().isRevenueReportEnabled()) {
                MediationTracker.reportRevenue(adInfo);
            }
            if (PluginChecker.hasRevenueReporter()) {
                RevenueReporter.report(SdkManager.getTopActivity(), adInfo);
            }
            if (PluginChecker.hasMediationSdk()) {
                MediationTracker.onRevenuePaid(SdkManager.getTopActivity(), adInfo);
            }
        }
    }

    //region 调试使用

    private static class AdStatusService implements ServiceImp {

        @Override
        public ServiceStatus onGetStatus() {
            ServiceStatus serviceStatus = new ServiceStatus();
            serviceStatus.setName("广告服务");
            // A missing or default adapter is reported before init state is even looked at.
            if (adAdapter == null || adAdapter instanceof DefaultAdAdapter) {
                serviceStatus.setContent("无广告");
                serviceStatus.setTip("没有设置广告适配器，请检查");
                serviceStatus.setState(2);
                return serviceStatus;
            }
            // Reads the init guard, not the adapter's isInitialized, so this reflects whether init
            // was called.
            if (initialized.get()) {
                if (adController != null) {
                    // A passing check with explanation text sets state 1, a passing check without
                    // text sets 4, and a failing check sets 2 while keeping any text as content.
                    if (adController.onCheck()) {
                        String content = adController.onGetExplain();
                        if (content != null) {
                            serviceStatus.setContent(content);
                            serviceStatus.setState(1);
                        } else {
                            serviceStatus.setTip("广告策略为空");
                            serviceStatus.setState(4);
                        }
                    } else {
                        String content = adController.onGetExplain();
                        if (content != null) {
                            serviceStatus.setContent(content);
                        }
                        serviceStatus.setTip("有的广告被关闭了，请检查");
                        serviceStatus.setState(2);
                    }
                } else {
                    serviceStatus.setTip("没有设置广告策略");
                    serviceStatus.setState(4);
                }
            } else {
                // Without init, a reported ad init failure is checked first, then missing privacy
                // consent; otherwise a plain not-initialised tip is used.
                if (SdkManager.isAdInitFailed()) {
                    serviceStatus.setTip("没有初始化广告");
                    serviceStatus.setState(2);
                } else if (SdkManager.isPrivacyNotAgreed()) {
                    serviceStatus.setTip("没有同意隐私协议");
                    serviceStatus.setState(4);
                }else {
                    serviceStatus.setTip("没有初始化广告");
                    serviceStatus.setState(4);
                }
            }
            return serviceStatus;
        }

    }
    //endregion

    /**
     * 广告配置
     */
    public static class AdConfig {
        /**
         * 默认 true
         */
        public boolean enabled = true;
        /**
         * 默认 8
         */
        public int retryCount = 8;

    }
}
