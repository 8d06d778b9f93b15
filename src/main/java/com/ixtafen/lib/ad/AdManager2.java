/*
 * Static entry point for showing ads: every call goes to one swappable AdAdapter, which starts as
 * an EmptyAdAdapter until setAdProvider2 replaces it. Before a banner, interstitial or video is
 * shown, an optional IAdController policy is checked (a null controller allows everything), and
 * ad_call analytics events may be logged depending on the flags from eventConfig. init runs once:
 * it initialises IxtafenSdk2 and the adapter, attaches DefaultAdListener to turn adapter callbacks
 * into analytics events, controller notifications and revenue reports, and registers
 * ServiceStatusProvider with the console. setAdProvider2 must come before init, because init only
 * wires the adapter that is current when it runs. The Activity lifecycle methods must be called
 * from the matching Activity callbacks so the adapter sees them.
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
import com.ixtafen.lib.ad.adapter.EmptyAdAdapter;
import com.ixtafen.lib.ad.ads.AdmobRevenueTracker;
import com.ixtafen.lib.ad.ads.AppLovinRevenueTracker;
import com.ixtafen.lib.ad.ads.PolicyHelper;
import com.ixtafen.lib.ad.ads.TopOnRevenueTracker;
import com.ixtafen.lib.ad.ads.RalvodexRevenueTracker;
import com.ixtafen.lib.ad.controller.IAdController;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.EventOLConfig;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.detect.SdkDetector;
import com.ixtafen.lib.core.util.SharedPrefs;
import com.ixtafen.lib.event.EventManager;
import com.ixtafen.lib.event.info.AdEventInfo;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告入口
 */
public class AdManager2 {
    /**
     * Holds the event switches read through get() before each optional event; it is created once
     * in the static initializer and shared by the show methods and DefaultAdListener.
     */
    private static final EventOLConfig eventConfig;
    /**
     * Every public method delegates to this adapter. The EmptyAdAdapter default lets calls run
     * before a real adapter is set, and ServiceStatusProvider reports that default as having no
     * ads.
     */
    private static AdAdapter<AdInfo> adProvider = new EmptyAdAdapter();
    /**
     * Optional show policy; null means every show request passes the policy check. Methods copy it
     * to a local first, so the null check and the calls after it use the same reference even if
     * setController runs in between.
     */
    @Nullable
    private static IAdController controller;

    /**
     * Set by the first init call only; ServiceStatusProvider also reads it to tell an initialised
     * manager from one that is not.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Wall-clock time of init in milliseconds, used as the base for the seconds-since-init amount
     * in DefaultAdListener.onAdLoadStart.
     */
    private static long initTime = 0;

    static {
        eventConfig = new EventOLConfig();
    }

    /**
     * 隐藏 Banner 广告
     */
    public static void hideBanner(Context context) {
        // Hides the banner through the current adapter; DefaultAdListener also calls this with the
        // SDK context when the controller allows a closed banner to be hidden.
        adProvider.hideBanner(context);
        IxtafenLog.logAdInfo("【hideBanner】" + adProvider.getAdName());
    }


    /**
     * 通知广告适配器已同意隐私
     */
    public static void initAd(Application application) {
        // Only passes privacy consent to the adapter; it does not run init, so the two are
        // separate steps.
        adProvider.agreePrivacy(application);
    }

    /**
     * 初始化广告，只执行一次
     */
    public static void init(Application application) {
        // getAndSet makes the check and the flag update one atomic step, so with repeated or
        // concurrent calls only the first runs the block and later calls return at once.
        if (!initialized.getAndSet(true)) {
            // Recorded before the listener is attached below, so onAdLoadStart never measures from
            // the initial zero.
            initTime = System.currentTimeMillis();
            // 初始化SDK
            IxtafenSdk2.init(application);

            IxtafenLog.logSdkInfo("【广告】初始化成功:" + adProvider.getAdName());
            // Initialises whichever adapter is current at this moment; an adapter set later with
            // setAdProvider2 is not initialised or given DefaultAdListener by this method.
            adProvider.init(application);
            // 监听广告回调
            adProvider.addAdListener2(new DefaultAdListener());

            // 注册集成的入口服务
            IxtafenConsole.registerService("ad", new ServiceStatusProvider());
        }
    }

    /**
     * 需要在Activity#onCreate中调用此方法
     */
    public static void onActivityCreate(Activity activity) {
        // Each lifecycle method passes straight to the current adapter, so the adapter has to be
        // set before these calls if it is to receive them.
        adProvider.onCreate(activity);
    }

    public static Context getAdContext(Context context, Activity activity) {
        // Lets the adapter choose which of the two contexts the ads use.
        return adProvider.resolveContext(context, activity);
    }

    /**
     * 需要在Activity#onDestroy中调用此方法
     */
    public static void onActivityDestroy(Activity activity) {
        adProvider.onDestroy(activity);
    }

    /**
     * 获取banner的广告条高度
     */
    public static int getAdCount(Context context) {
        // The name says count, but the value returned is a banner height.
        return adProvider.getBannerHeight(context);
    }

    /**
     * 设置广告控制器
     */
    public static void setController(@Nullable IAdController controller) {
        // Takes effect on the next show request or callback, because each of them reads the field
        // again.
        AdManager2.controller = controller;
    }

    /**
     *  banner广告
     */
    public static boolean showBanner(Context context, ViewGroup viewGroup) {
        IAdController controller = AdManager2.controller;
        if (controller == null || controller.canShowBanner()) {
            // The ad_call event with the adapter's availability is logged only when the banner
            // flag is on; the show attempt happens either way.
            if (eventConfig.get().onAdCallBanner) {
                EventManager.logEventWithAdInfo(new AdEventInfo.Builder("ad_call")
                        .setAdType("banner")
                        .setHasAd(adProvider.hasBanner(context))
                        .build());
            }
            boolean hasShow = adProvider.showBanner(context, viewGroup);
            IxtafenLog.logAdInfo("【showBanner】" + adProvider.getAdName() + ":" + hasShow);
            return hasShow;
        } else {
            // A policy refusal is logged with its reason and reported as false without asking the
            // adapter.
            IxtafenLog.logAdInfo("【showBanner】" + adProvider.getAdName() + ":false:" + "不满足广告策略控制器条件");
            return false;
        }
    }

    /**
     *  插屏广告，默认不跳过广告策略
     */
    public static boolean showInterstitial(Context context) {
        return showInterstitial(context, false);
    }

    /**
     *  插屏广告
     */
    public static boolean showInterstitial(Context context, boolean ignorePolicy) {
        // Passes a callback that does nothing, so callers who don't need the result still give the
        // adapter a non-null callback.
        return showInterstitialWithCallback(context, ignorePolicy, (info, hasShow) -> {
        });
    }

    /**
     * 插屏广告
     */
    public static boolean showInterstitialWithCallback(Context context, boolean ignorePolicy, AdResultCallback<AdInfo> callback) {
        // This ad_call with flag call is logged on every request, before the policy check, so
        // blocked requests are counted too.
        EventManager.logEventWithAdInfo(new AdEventInfo.Builder("ad_call")
                .setAdType("interstitial")
                .setFlags("call")
                .build());

        IAdController controller = AdManager2.controller;
        // ignorePolicy skips the controller entirely; otherwise the rule matches showBanner: no
        // controller, or a controller that allows it.
        if (ignorePolicy || controller == null || controller.canShowInterstitial()) {
            // A second, optional ad_call records whether the adapter has an interstitial ready; it
            // is logged only when the interstitial flag is on.
            if (eventConfig.get().onAdCallInterstitial) {
                EventManager.logEventWithAdInfo(new AdEventInfo.Builder("ad_call")
                        .setAdType("interstitial")
                        .setHasAd(adProvider.hasInterstitial(context))
                        .build());
            }
            boolean hasShow = adProvider.showInterstitial(context, callback);
            IxtafenLog.logAdInfo("【showInterstitial】" + adProvider.getAdName() + ":" + hasShow);
            return hasShow;
        } else {
            IxtafenLog.logAdInfo("【showInterstitial】" + adProvider.getAdName() + ":false:" + "不满足广告策略控制器条件");
            return false;
        }
    }

    /**
     * 需要在Activity#onPause中调用此方法
     */
    public static void onActivityPause(Activity activity) {
        adProvider.onPause(activity);
    }

    /**
     * 视频广告
     *
     * @param adId      广告id
     * @param listener  视频回调
     */
    public static boolean showVideo(Context context, @Nullable String adId, final AdListener2<AdInfo> listener) {
        IAdController controller = AdManager2.controller;
        if (controller == null || controller.canShowVideo()) {
            // This ad_call also carries adId, unlike the banner and interstitial ones.
            if (eventConfig.get().onAdCallVideo) {
                EventManager.logEventWithAdInfo(new AdEventInfo.Builder("ad_call")
                        .setAdId(adId)
                        .setAdType("video")
                        .setHasAd(adProvider.hasVideo(context))
                        .build());
            }
            // The adapter receives this wrapper rather than listener. Each callback reaches the
            // caller after any event logging, and the events logged here carry adId.
            // DefaultAdListener leaves type video out of its click, show, close and revenue
            // events, so for video-type ads those events are logged here.
            boolean hasShow = adProvider.showVideo(context, new AdListener2<AdInfo>() {

                @Override
                public void onAdError(@NonNull AdInfo adInfo, @Nullable String error) {
                    // ad_error is logged here for any ad type, with adId, before the caller learns
                    // of the error.
                    EventManager.logEventWithAdInfo(new AdEventInfo.Builder("ad_error")
                            .setAdId(adId)
                            .setAdType(adInfo.getType())
                            .setAdProvider(adInfo.getPlatform())
                            .build());

                    listener.onAdError(adInfo, error);
                }

                @Override
                public void onAdLoad(@NonNull AdInfo adInfo) {
                    // The load, load-fail, load-start and finish callbacks pass straight through
                    // without extra events.
                    listener.onAdLoad(adInfo);
                }

                @Override
                public void onAdLoadFail(@NonNull AdInfo adInfo, @Nullable String error) {
                    listener.onAdLoadFail(adInfo, error);
                }

                @Override
                public void onAdLoadStart(@NonNull AdInfo adInfo) {
                    listener.onAdLoadStart(adInfo);
                }

                @Override
                public void onAdShow(@NonNull AdInfo adInfo) {
                    // ad_show here also records the ad unit from getCode.
                    EventManager.logEventWithAdInfo(new AdEventInfo.Builder("ad_show")
                            .setAdId(adId)
                            .setAdType(adInfo.getType())
                            .setAdProvider(adInfo.getPlatform())
                            .setAdUnit(adInfo.getCode())
                            .build());

                    listener.onAdShow(adInfo);
                }

                @Override
                public void onAdFinish(@NonNull AdInfo adInfo) {
                    listener.onAdFinish(adInfo);
                }

                @Override
                public void onAdClick(@NonNull AdInfo adInfo) {
                    EventManager.logEventWithAdInfo(new AdEventInfo.Builder("ad_click")
                            .setAdId(adId)
                            .setAdType(adInfo.getType())
                            .setAdProvider(adInfo.getPlatform())
                            .build());
                    listener.onAdClick(adInfo);
                }

                @Override
                public void onAdClose(@NonNull AdInfo adInfo, boolean hasReward) {
                    // The reward flag picks the event: true logs ad_ok and false logs ad_cancel.
                    // Either way the caller then gets onAdClose with the same flag.
                    if (hasReward) {
                        EventManager.logEventWithAdInfo(new AdEventInfo.Builder("ad_ok")
                                .setAdId(adId)
                                .setAdType(adInfo.getType())
                                .setAdProvider(adInfo.getPlatform())
                                .build());
                    } else {
                        EventManager.logEventWithAdInfo(new AdEventInfo.Builder("ad_cancel")
                                .setAdId(adId)
                                .setAdType(adInfo.getType())
                                .setAdProvider(adInfo.getPlatform())
                                .build());
                    }

                    listener.onAdClose(adInfo, hasReward);
                }

                @Override
                public void onAdPaid(@NonNull AdInfo adInfo) {
                    // The caller is told first. Then ad_revenue is logged only when the type is
                    // exactly video, which complements DefaultAdListener's revenue event for all
                    // other types. Objects.equals keeps a null type from throwing.
                    listener.onAdPaid(adInfo);
                    if (Objects.equals(adInfo.getType(), "video")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("ad_id", adId);
                        bundle.putString("ad_type", adInfo.getType());
                        bundle.putString("ad_provider", adInfo.getPlatform());
                        // revenue is getRevenuePrice as a double, and ad_mediation is the SDK's
                        // platform, not the ad's own platform.
                        bundle.putDouble("revenue", adInfo.getRevenuePrice());
                        bundle.putString("ad_mediation", IxtafenSdk2.getPlatform());
                        EventManager.logEvent("ad_revenue", bundle);
                    }
                }
            });

            IxtafenLog.logAdInfo("【showVideo】" + adProvider.getAdName() + ":" + hasShow);
            // When nothing was shown, PolicyHelper.initPolicy runs only if the local config
            // enables auto network checking and SdkDetector reports the policy SDK; a shown ad
            // skips this step.
            if (!hasShow && IxtafenSdk2.getLocalConfig().isAutoCheckNetwork() &&
                    SdkDetector.hasEwPolicy()) {
                PolicyHelper.initPolicy(context);
            }
            return hasShow;
        } else {
            IxtafenLog.logAdInfo("【showVideo】" + adProvider.getAdName() + ":false:" + "不满足广告策略控制器条件");
            return false;
        }
    }

    /**
     * 检测是否有视频广告
     */
    public static boolean hasVideo(Context context) {
        // Asks the adapter and logs the answer before returning it.
        boolean hasVideo = adProvider.hasVideo(context);
        IxtafenLog.logAdInfo("【hasVideo】" + adProvider.getAdName() + ":" + hasVideo);
        return hasVideo;
    }

    /**
     * 需要在Activity#onResume中调用此方法
     */
    public static void onActivityResume(Activity activity) {
        adProvider.onResume(activity);
    }

    /**
     * 广告的默认监听
     */
    private static class DefaultAdListener implements AdListener2<AdInfo> {

        /**
         * Debug builds log the click. The ad_click event needs automatic events to be enabled and
         * skips type video, which the showVideo wrapper logs with its adId.
         */
        @Override
        public void onAdClick(@NonNull AdInfo adInfo) {
            if (IxtafenSdk2.isDebug()) {
                IxtafenLog.logAdInfo("【onAdClick】" + adProvider.getAdName() + ":" + "type=" + adInfo.getType() + ",platform=" + adInfo.getPlatform());
            }
            if (SdkDetector.hasAutoEvent() && !adInfo.getType().equals("video")) {
                EventManager.logEventWithAdInfo(new AdEventInfo.Builder("ad_click")
                        .setAdType(adInfo.getType())
                        .setAdProvider(adInfo.getPlatform())
                        .build());
            }
        }

        @Override
        public void onAdClose(@NonNull AdInfo adInfo, boolean hasReward) {
            if (IxtafenSdk2.isDebug()) {
                IxtafenLog.logAdInfo("【onAdClose】" + adProvider.getAdName() + ":" + hasReward + ",type=" + adInfo.getType() + ",platform=" + adInfo.getPlatform());
            }
            // The constant-first equals makes a null type count as non-video instead of throwing.
            if (SdkDetector.hasAutoEvent() && !"video".equals(adInfo.getType())) {
                if (hasReward) {
                    EventManager.logEventWithAdInfo(new AdEventInfo.Builder("ad_ok")
                            .setAdType(adInfo.getType())
                            .setAdProvider(adInfo.getPlatform())
                            .build());
                } else {
                    EventManager.logEventWithAdInfo(new AdEventInfo.Builder("ad_cancel")
                            .setAdType(adInfo.getType())
                            .setAdProvider(adInfo.getPlatform())
                            .build());
                }
            }
            // The controller is told of every close, whatever the type. A closed banner is also
            // hidden through hideBanner, with the SDK's stored context, when the controller allows
            // it.
            IAdController controller = AdManager2.controller;
            if (controller != null) {
                controller.onAdClose(adInfo);
                if ("banner".equals(adInfo.getType()) && controller.canCloseBanner()) {
                    hideBanner(IxtafenSdk2.getContext());
                }
            }
        }

        @Override
        public void onAdError(@NonNull AdInfo adInfo, @Nullable String error) {
            if (IxtafenSdk2.isDebug()) {
                IxtafenLog.logAdError("【onAdError】" + adProvider.getAdName() + ":" + "type=" + adInfo.getType() + ",platform=" + adInfo.getPlatform() + "\n" + error);
            }
            // ad_error needs both automatic events and the onAdError flag.
            if (SdkDetector.hasAutoEvent() && eventConfig.get().onAdError) {
                EventManager.logEventWithAdInfo(new AdEventInfo.Builder("ad_error")
                        .setAdType(adInfo.getType())
                        .setAdProvider(adInfo.getPlatform())
                        .build());
            }
        }

        @Override
        public void onAdLoad(@NonNull AdInfo adInfo) {
            if (IxtafenSdk2.isDebug()) {
                IxtafenLog.logAdInfo("【onAdLoad】" + adProvider.getAdName() + ":" + "type=" + adInfo.getType() + ",platform=" + adInfo.getPlatform());
            }
            if (SdkDetector.hasAutoEvent()) {
                // ad_load needs the onAdLoad flag; the counting event below does not depend on it.
                if (eventConfig.get().onAdLoad) {
                    EventManager.logEventWithAdInfo(new AdEventInfo.Builder("ad_load")
                            .setAdType(adInfo.getType())
                            .setAdProvider(adInfo.getPlatform())
                            .build());
                }
                // The stored flag defaults to true and is set to false on first use, so
                // ad_counting with target_key ad_fill is logged once per ad type until that stored
                // value is cleared. For example, the first banner load and the first video load
                // each log once.
                if (SharedPrefs.getBoolean("ixtafen_sdk_event_onAdLoad_" + adInfo.getType(), true)) {
                    SharedPrefs.putBoolean("ixtafen_sdk_event_onAdLoad_" + adInfo.getType(), false);
                    Bundle bundle = new Bundle();
                    bundle.putString("target_key", "ad_fill");
                    bundle.putString("ad_type", adInfo.getType());
                    // amount is added only when the AppLovin Unity adapter is detected; otherwise
                    // the bundle has no amount.
                    if (SdkDetector.hasApplovinUnityAdapter()) {
                        bundle.putLong("amount", AppLovinRevenueTracker.getWaterfallLatency(adInfo));
                    }
                    EventManager.logEvent("ad_counting", bundle);
                }
            }
        }

        @Override
        public void onAdLoadStart(@NonNull AdInfo adInfo) {
            if (IxtafenSdk2.isDebug()) {
                IxtafenLog.logAdInfo("【onAdLoadStart】" + adProvider.getAdName() + ":" + "type=" + adInfo.getType() + ",platform=" + adInfo.getPlatform());
            }
            if (SdkDetector.hasAutoEvent()) {
                if (eventConfig.get().onAdLoadStart) {
                    EventManager.logEventWithAdInfo(new AdEventInfo.Builder("ad_load_start")
                            .setAdType(adInfo.getType())
                            .setAdProvider(adInfo.getPlatform())
                            .build());
                }
                // Same once-per-type pattern as onAdLoad but under its own key, logging
                // ad_request. amount is whole seconds since init: init at 1,000,000 ms and a first
                // load start at 1,004,500 ms give 4500 / 1000 = 4, since long division truncates.
                if (SharedPrefs.getBoolean("ixtafen_sdk_event_onAdStartLoad_" + adInfo.getType(), true)) {
                    SharedPrefs.putBoolean("ixtafen_sdk_event_onAdStartLoad_" + adInfo.getType(), false);
                    Bundle bundle = new Bundle();
                    bundle.putString("target_key", "ad_request");
                    bundle.putString("ad_type", adInfo.getType());
                    bundle.putLong("amount", (System.currentTimeMillis() - initTime) / 1000);
                    EventManager.logEvent("ad_counting", bundle);
                }
            }
        }

        @Override
        public void onAdLoadFail(@NonNull AdInfo adInfo, @Nullable String error) {
            if (IxtafenSdk2.isDebug()) {
                IxtafenLog.logAdError("【onAdLoadFail】" + adProvider.getAdName() + ":" + "type=" + adInfo.getType() + ",platform=" + adInfo.getPlatform() + "\n" + error);
            }
            if (SdkDetector.hasAutoEvent() && eventConfig.get().onAdLoadFail) {
                EventManager.logEventWithAdInfo(new AdEventInfo.Builder("ad_load_fail")
                        .setAdType(adInfo.getType())
                        .setAdProvider(adInfo.getPlatform())
                        .build());
            }
        }

        @Override
        public void onAdPaid(@NonNull AdInfo adInfo) {
            // Non-video revenue is logged here; video revenue is logged by the showVideo wrapper.
            // The two tracker checks below are independent, so both run when both adapters are
            // detected.
            if (SdkDetector.hasAutoEvent() && !adInfo.getType().equals("video")) {
                Bundle bundle = new Bundle();
                bundle.putString("ad_type", adInfo.getType());
                bundle.putString("ad_provider", adInfo.getPlatform());
                bundle.putDouble("revenue", adInfo.getRevenuePrice());
                bundle.putString("ad_mediation", IxtafenSdk2.getPlatform());
                EventManager.logEvent("ad_revenue", bundle);
            }
            if (SdkDetector.hasUnityAdapter()) {
                AdmobRevenueTracker.reportAdValue(IxtafenSdk2.getContext(), adInfo);
            }
            if (SdkDetector.hasApplovinUnityAdapter()) {
                AppLovinRevenueTracker.reportImpression(IxtafenSdk2.getContext(), adInfo);
            }

        }

        @Override
        public void onAdShow(@NonNull AdInfo adInfo) {
            if (IxtafenSdk2.isDebug()) {
                IxtafenLog.logAdInfo("【onAdShow】" + adProvider.getAdName() + ":" + "type=" + adInfo.getType() + ",platform=" + adInfo.getPlatform() + ",code=" + adInfo.getCode());
            }
            if (SdkDetector.hasAutoEvent() && !adInfo.getType().equals("video")) {
                EventManager.logEventWithAdInfo(new AdEventInfo.Builder("ad_show")
                        .setAdType(adInfo.getType())
                        .setAdProvider(adInfo.getPlatform())
                        .setAdUnit(adInfo.getCode())
                        .build());
            }

            // The controller is told of every show before revenue reporting starts.
            IAdController controller = AdManager2.controller;
            if (controller != null) {
                controller.onAdShow(adInfo);
            }

            // Only the first detected revenue SDK reports each impression. The order Ralvodex, then
            // AppLovin, then TopOn sets the priority.
            if (SdkDetector.hasRalvodexAgent()) {
                RalvodexRevenueTracker.reportAdsData(IxtafenSdk2.getContext(), adInfo);
                // The LTV token from local config is optional; when it is null, only reportAdsData
                // runs in this branch.
                String adjustToken = IxtafenSdk2.getLocalConfig().getLtvAdjustToken();
                if (adjustToken != null) {
                    RalvodexRevenueTracker.reportEvent(adjustToken, adInfo);
                }
            } else if (SdkDetector.hasApplovinUnityAdapter()) {
                AppLovinRevenueTracker.reportMaxAd(IxtafenSdk2.getContext(), adInfo);
            } else if (SdkDetector.hasAnythink()) {
                // Here too the token is optional, while reportAtRevenue runs either way.
                String adjustToken = IxtafenSdk2.getLocalConfig().getLtvAdjustToken();
                if (adjustToken != null) {
                    TopOnRevenueTracker.reportVideoEvent(adjustToken, adInfo);
                }
                TopOnRevenueTracker.reportAtRevenue(adInfo);
            }
        }

        @Override
        public void onAdFinish(AdInfo adInfo) {
            // Finish is passed to AdListenerNotifier with this listener and the info.
            AdListenerNotifier.notifyAdFinish(this, adInfo);
        }
    }

    /**
     * Builds the console status from shared static state in a fixed order: adapter present, then
     * initialised, then controller. For a manager that has not been initialised, it checks privacy
     * consent and region instead.
     */
    private static class ServiceStatusProvider implements ServiceImp {

        @NonNull
        @Override
        public ServiceStatus onGetStatus() {
            ServiceStatus status = new ServiceStatus();
            status.setName("广告服务");
            // Without a real adapter, every other check is skipped and the state is 2.
            if (adProvider == null || adProvider instanceof EmptyAdAdapter) {
                status.setContent("无广告");
                status.setTip("没有设置广告适配器，请检查");
                status.setState(2);
            } else {
                if (initialized.get()) {
                    if (controller != null) {
                        // Passing onCheck gives state 1 with the controller's explanation, or
                        // state 4 if there is none. Failing it gives state 2 and still shows any
                        // explanation.
                        if (controller.onCheck()) {
                            String content = controller.onGetExplain();
                            if (content != null) {
                                status.setContent(content);
                                status.setState(1);
                            } else {
                                status.setTip("广告策略为空");
                                status.setState(4);
                            }
                        } else {
                            String content = controller.onGetExplain();
                            if (content != null) {
                                status.setContent(content);
                            }
                            status.setTip("有的广告被关闭了，请检查");
                            status.setState(2);
                        }
                    } else {
                        // 不作检查
                        status.setTip("没有设置广告策略");
                        status.setState(4);
                    }
                } else {
                    // Agreed privacy without init gives state 2. Without agreement the state is 4
                    // whether or not the device is in China; only the tip differs.
                    if (IxtafenSdk2.isPrivacyAgreed()) {
                        status.setTip("没有初始化广告");
                        status.setState(2);
                    } else if (IxtafenSdk2.isInChina()) {
                        status.setTip("没有同意隐私协议");
                        status.setState(4);
                    } else {
                        status.setTip("没有初始化广告");
                        status.setState(4);
                    }
                }
            }
            return status;
        }
    }


    /**
     * 设置广告适配器
     */
    public static void setAdProvider2(@NonNull AdAdapter<AdInfo> adProvider) {
        // Replaces the adapter for all later calls. init wires up only the adapter that is current
        // when it runs, so set this first.
        AdManager2.adProvider = adProvider;
    }

}
