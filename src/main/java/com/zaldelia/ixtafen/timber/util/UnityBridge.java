/*
 * Bridges a Unity game layer and Android-side services: ads, billing, analytics events, crash
 * reporting, policy pages, rating and feedback mail. Many methods post their work to the UI thread
 * of the MainActivity stored by bindMainActivity, so that binding must exist before any call that
 * touches the activity, and clickBack clears it again. Replies go back to Unity as JSON built by
 * getJsonData and sent by sendMsgToUnity to NativeBridgeManager.OnReceiveMessage, each tagged with
 * an onlyTag. Event methods share the GlobalEventField table, which insertCommonField merges into
 * each event map, while area_id, scene_id and pos are also pushed to EventManager as common
 * properties.
 */
package com.zaldelia.ixtafen.timber.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ixtafen.lib.ad.AdManager2;
import com.ixtafen.lib.ad.AdListener2;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.billing.BillingManager;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseHistoryInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;
import com.ixtafen.lib.billing.core.listener.EasyCallBack;
import com.ixtafen.lib.billing.core.listener.BillingEasyNotifier;
import com.ixtafen.lib.config.ConfigManager;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.detect.SdkDetector;
import com.ixtafen.lib.event.EventManager;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.policy.EwPolicySDK;
import com.ixtafen.videoad.VideoAd;
import com.zaldelia.ixtafen.timber.MainApplication;
import com.zaldelia.ixtafen.timber.billing.ProductType2;
import com.zaldelia.ixtafen.timber.config.AppConfig;
import com.zaldelia.ixtafen.timber.config.SPConfig;
import com.zaldelia.ixtafen.timber.ui.activity.MainActivity;
import com.zaldelia.ixtafen.timber.ui.activity.PolicyActivity;
import com.zaldelia.lib.ixtafen.ads2.AdGate;
import com.zaldelia.lib.ixtafen.ads2.AdsHelper2;
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig;
import com.zaldelia.utils.AppUtils;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.RateUtils;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.umeng.commonsdk.internal.crash.UMCrashManager;
import com.unity3d.player.UnityPlayer;
import com.wood.lumber.out.R;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and state, so every caller shares one bound activity, one common-field
 * table and one level index for the whole process.
 */
@SuppressWarnings("unused")
public class UnityBridge {

    /**
     * Target of every runOnUiThread call and of sendMsgToUnity; set by bindMainActivity and set to
     * null by clickBack, after which any method that dereferences it throws NullPointerException.
     */
    private static MainActivity mMainActivity;
    private static String abTestFlag = "";
    /**
     * Kept only in memory; it starts at 0 on each process start until setCurrentLevelInfo stores a
     * value.
     */
    private static int curPlayIndex = 0;
    /**
     * Fields added to every event map that passes through insertCommonField; a Hashtable rejects
     * null keys and values, and compound reads and writes are also guarded with synchronized on
     * this same object.
     */
    private static Map<String, String> GlobalEventField = new Hashtable();

    public static int getTestValue() {
        return 1;
    }

    public static void test() {
        // The first log line runs on the calling thread and the second on the UI thread, so
        // comparing both shows whether the post to the activity went through.
        LogUtils.log("UnityBridgeUtils1111");
        mMainActivity.runOnUiThread(() -> {
            LogUtils.log("UnityBridgeUtils222");
            sendMsgToUnity("test");
        });
    }

    /**
     * Every callback except onPurchases relays its result to BillingEasyNotifier, passing this
     * listener as the source; onPurchases drops the purchase list.
     */
    public static void InitBillingBuyListener() {
        BillingManager.setListener(new BillingEasyListener() {

            @Override
            public void onConnection(@NonNull BillingEasyResult easyResult) {
                BillingEasyNotifier.notifySetupFinished(this, easyResult);
            }

            @Override
            public void onDisconnected() {
                BillingEasyNotifier.notifyBillingServiceDisconnected(this);
            }

            @Override
            public void onPurchases(@NonNull BillingEasyResult easyResult, @NonNull List<PurchaseInfo> purchases) {
            }

            @Override
            public void onAcknowledge(@NonNull BillingEasyResult easyResult, @NonNull String purchaseToken) {
                BillingEasyNotifier.notifyPurchaseAcknowledged(this, easyResult, purchaseToken);
            }

            @Override
            public void onConsume(@NonNull BillingEasyResult easyResult, @NonNull String purchaseToken) {
                BillingEasyNotifier.notifyPurchaseConsumed(this, easyResult, purchaseToken);
            }

            @Override
            public void onQueryOrder(@NonNull BillingEasyResult easyResult, @NonNull String productType, @NonNull List<PurchaseInfo> purchaseList) {
                BillingEasyNotifier.notifyPurchasesQueried(this, easyResult, productType, purchaseList);
            }

            @Override
            public void onQueryOrderHistory(@NonNull BillingEasyResult easyResult, @NonNull String productType, @NonNull List<PurchaseHistoryInfo> purchaseHistory) {
                BillingEasyNotifier.notifyPurchaseHistoryQueried(this, easyResult, productType, purchaseHistory);
            }

            @Override
            public void onQueryProduct(@NonNull BillingEasyResult easyResult, @NonNull List<ProductInfo> products) {
                BillingEasyNotifier.notifySkuDetailsQueried(this, easyResult, products);
            }
        });
    }

    /**
     * Wraps the message in a new Throwable, so the recorded stack trace points at this method, and
     * reports it to both crash reporters; needs a bound activity for the second call.
     */
    private static void SendException(String msg) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable(msg));
        UMCrashManager.reportCrash(mMainActivity, new Throwable(msg));
    }

    public static void unityInitResult() {
        // Runs on the UI thread because reportLoadingCompleted is an activity method.
        mMainActivity.runOnUiThread(() -> mMainActivity.reportLoadingCompleted());
    }

    public static void showInterstitial(String onInterstitialHideFunName, String areaId, String sceneId, String pos) {
        // Checked on the calling thread before anything is posted; when ads are disabled, neither
        // properties, events nor a Unity message are produced.
        if (!AdGate.INSTANCE.isAdEnabled()) return;
        mMainActivity.runOnUiThread(() -> {
            // Common properties are set before the show call so that events logged while the ad
            // runs carry this placement.
            EventManager.setCommonProperty("area_id", areaId);
            EventManager.setCommonProperty("scene_id", sceneId);
            EventManager.setCommonProperty("pos", pos);
            // The event and the Unity message follow only when showInterstitial reports true; a
            // failed show leaves Unity without a reply.
            if (AdManager2.showInterstitial(mMainActivity)) {
                Map<String, Object> map = getEventMap(areaId, sceneId, pos);
                insertCommonField(map);
                EventManager.logUmengEvent(mMainActivity, "showInterstitial", map);
                // Unity receives
                // {"onlyTag":<onInterstitialHideFunName>,"ad_event":"interstitial_show"}, with the
                // caller's callback name used as the tag.
                UnityBridge.sendMsgToUnity(onInterstitialHideFunName, "ad_event", "interstitial_show");
            }
        });
    }

    public static void yifanEvent(String eventName, String arrayArg) {
        mMainActivity.runOnUiThread(() -> {
            // String.split drops trailing empty strings, so "level,3,mode," becomes three items
            // and is rejected, while "a,,b,c" keeps the empty value of a and passes.
            String[] arrayEtra = arrayArg.split(",");
            // An odd count means a key without a value; the raw string goes to the crash reporters
            // and no event is logged.
            if (!checkEventValue(arrayEtra)) {
                SendException("yifanEvent: " + arrayArg);
                return;
            }
            Map<String, Object> map = new HashMap<>();
            // Added before the pairs, so a pair with key ad_mediation replaces this value.
            map.put("ad_mediation", IxtafenSdk2.getPlatform());
            // Walks key,value pairs; "area_id,shop,pos,top" gives area_id=shop and pos=top in the
            // map, and both also become common properties.
            for (int i = 0; i < arrayEtra.length; i += 2) {
                String key = arrayEtra[i].toString();
                String value = arrayEtra[i + 1];
                map.put(key, value);
                if ("area_id".equals(key)) {
                    EventManager.setCommonProperty("area_id", value);
                } else if ("scene_id".equals(key)) {
                    EventManager.setCommonProperty("scene_id", value);
                } else if ("pos".equals(key)) {
                    EventManager.setCommonProperty("pos", value);
                }
            }
            // Global fields fill only keys the pairs did not set, then the same map is logged to
            // both analytics sinks.
            insertCommonField(map);
            EventManager.logEventWithParams(eventName, map);
            EventManager.logUmengEvent(mMainActivity, eventName, map);
        });
    }

    private static boolean checkEventValue(String[] arrayValue) {
        // Accepts any even length, including zero, which split never returns because an empty
        // input yields one empty item.
        return arrayValue.length % 2 == 0;
    }

    public static void showBanner(String areaId, String sceneId, String pos) {
        mMainActivity.runOnUiThread(() -> {
            // The event is logged and the properties set before the banner is requested, so this
            // event records the request, not a confirmed display; no AdGate check is made here.
            Map<String, Object> map = getEventMap(areaId, sceneId, pos);
            insertCommonField(map);
            EventManager.logUmengEvent(mMainActivity, "showBanner", map);
            EventManager.setCommonProperty("area_id", areaId);
            EventManager.setCommonProperty("scene_id", sceneId);
            EventManager.setCommonProperty("pos", pos);
            AdManager2.showBanner(mMainActivity, mMainActivity.getAdContainer());
        });
    }

    public static void closeBanner() {
        mMainActivity.runOnUiThread(() -> AdManager2.hideBanner(mMainActivity));
    }

    public static int getBannerHeight() {
        return AdManager2.getAdCount(MainApplication.Companion.getAppContext());
    }

    /**
     * False once the remove-ad flag is set (buyProduct sets it for the "noads" code); otherwise
     * the ad controller decides.
     */
    public static boolean isShowBanner() {
        return !IxtaFenConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.<Boolean>getValue()
                && MainApplication.Companion.adController().canShowBanner();
    }

    public static boolean hasVideo() {
        // Returns true unconditionally; showVideo has a fallback path for when no mediation video
        // is loaded.
        return true;
    }

    public static void showVideo(String onAdNotificationMessageName, String eid, String areaId, String sceneId, String pos) {
        mMainActivity.runOnUiThread(() -> {
            EventManager.setCommonProperty("area_id", areaId);
            EventManager.setCommonProperty("scene_id", sceneId);
            EventManager.setCommonProperty("pos", pos);
            // Without a loaded mediation video a fallback VideoAd is shown, tagged with ad_type
            // "ixtafen_video_polyfill" so its events can be told apart.
            if (AdManager2.hasVideo(mMainActivity)) {
                // Each handled callback sends one Unity message and one "showVideo" event whose
                // adEvent names the stage: click, finish as reward, close and show; the remaining
                // callbacks send nothing.
                AdManager2.showVideo(mMainActivity, eid, new AdListener2<AdInfo>() {

                    @Override
                    public void onAdClick(@NonNull AdInfo adInfo) {
                        UnityBridge.sendMsgToUnity(onAdNotificationMessageName, "ad_event", "ad_click");
                        Map<String, Object> map = UnityBridge.getEventMap(areaId, sceneId, pos);
                        map.put("adEvent", "AdClick");
                        map.put("ad_id", eid);
                        UnityBridge.insertCommonField(map);
                        EventManager.logUmengEvent(UnityBridge.mMainActivity, "showVideo", map);
                    }

                    @Override
                    public void onAdFinish(@NonNull AdInfo adInfo) {
                        UnityBridge.sendMsgToUnity(onAdNotificationMessageName, "ad_event", "ad_rewarded");
                        Map<String, Object> map = UnityBridge.getEventMap(areaId, sceneId, pos);
                        map.put("adEvent", "AdReward");
                        map.put("ad_id", eid);
                        UnityBridge.insertCommonField(map);
                        EventManager.logUmengEvent(UnityBridge.mMainActivity, "showVideo", map);
                    }

                    @Override
                    public void onAdClose(@NonNull AdInfo adInfo, boolean b) {
                        UnityBridge.sendMsgToUnity(onAdNotificationMessageName, "ad_event", "ad_close");
                        Map<String, Object> map = UnityBridge.getEventMap(areaId, sceneId, pos);
                        map.put("adEvent", "AdClose");
                        map.put("ad_id", eid);
                        UnityBridge.insertCommonField(map);
                        EventManager.logUmengEvent(UnityBridge.mMainActivity, "showVideo", map);
                    }

                    @Override
                    public void onAdShow(@NonNull AdInfo adInfo) {
                        UnityBridge.sendMsgToUnity(onAdNotificationMessageName, "ad_event", "ad_show");
                        Map<String, Object> map = UnityBridge.getEventMap(areaId, sceneId, pos);
                        map.put("adEvent", "AdShow");
                        map.put("ad_id", eid);
                        UnityBridge.insertCommonField(map);
                        EventManager.logUmengEvent(UnityBridge.mMainActivity, "showVideo", map);
                    }

                    @Override
                    public void onAdPaid(@NonNull AdInfo adInfo) {
                    }

                    @Override
                    public void onAdError(@NonNull AdInfo adInfo, String error) {
                    }

                    @Override
                    public void onAdLoad(@NonNull AdInfo adInfo) {
                    }

                    @Override
                    public void onAdLoadFail(@NonNull AdInfo adInfo, String error) {
                    }

                    @Override
                    public void onAdLoadStart(@NonNull AdInfo adInfo) {
                    }
                });
            } else {
                // On this path ad_show reaches Unity and is logged as both ad_show and ad_call
                // before VideoAd.show is even called.
                UnityBridge.sendMsgToUnity(onAdNotificationMessageName, "ad_event", "ad_show");
                Map<String, Object> map = UnityBridge.getEventMap(areaId, sceneId, pos);
                map.put("adEvent", "AdShow");
                map.put("ad_id", eid);
                map.put("ad_type", "ixtafen_video_polyfill");
                UnityBridge.insertCommonField(map);
                EventManager.logEventWithParams("ad_show", map);
                EventManager.logEventWithParams("ad_call", map);
                EventManager.logUmengEvent(mMainActivity, "showVideo", map);
                VideoAd.show(mMainActivity, new VideoAd.Listener() {

                    @Override
                    public void onClick() {
                        UnityBridge.sendMsgToUnity(onAdNotificationMessageName, "ad_event", "ad_click");
                        // This map shadows the outer one; each callback builds a fresh map so the
                        // entries written here do not leak into other events.
                        Map<String, Object> map = UnityBridge.getEventMap(areaId, sceneId, pos);
                        map.put("adEvent", "AdClick");
                        map.put("ad_id", eid);
                        map.put("ad_type", "ixtafen_video_polyfill");
                        UnityBridge.insertCommonField(map);
                        EventManager.logEventWithParams("ad_click", map);
                        EventManager.logUmengEvent(UnityBridge.mMainActivity, "showVideo", map);
                    }

                    @Override
                    public void onClose() {
                        // Closing the fallback video is always reported as a reward, logged as
                        // ad_ok.
                        UnityBridge.sendMsgToUnity(onAdNotificationMessageName, "ad_event", "ad_rewarded");
                        Map<String, Object> map = UnityBridge.getEventMap(areaId, sceneId, pos);
                        map.put("adEvent", "AdReward");
                        map.put("ad_id", eid);
                        map.put("ad_type", "ixtafen_video_polyfill");
                        UnityBridge.insertCommonField(map);
                        EventManager.logEventWithParams("ad_ok", map);
                        EventManager.logUmengEvent(UnityBridge.mMainActivity, "showVideo", map);
                    }
                });
            }
        });
    }


    public static void showRate() {
        // Opens the store listing for this app's own package name.
        mMainActivity.runOnUiThread(() -> RateUtils.openMarket(mMainActivity, mMainActivity.getPackageName()));
    }

    public static void ShowPolicy(int type) {
        mMainActivity.runOnUiThread(() -> {
            // Type 0 selects the privacy page; any other value, such as 1 or 2, selects the terms
            // page and its bundled HTML asset.
            String title = mMainActivity.getString(type == 0 ? R.string.cc_privacy : R.string.cc_terms);
            String link = type == 0 ?
                    "file:///android_asset/policy_html/privacypolicy.html" :
                    "file:///android_asset/policy_html/termsofservice.html";
            PolicyActivity.start(mMainActivity, title, link);
        });
    }

    public static void showFeedback() {
        mMainActivity.runOnUiThread(() -> {
            String appVersion = AppUtils.getVersionName();
            String appName = mMainActivity.getString(R.string.app_name);
            String systemVersion = AppUtils.getSystemVersion();
            String manufacturer = AppUtils.getManufacturer();
            // Gives a subject such as "(App name:Foo 1.2.0),Hardware: Acme,System version:13",
            // with the values taken from AppUtils at call time.
            String subject = "(App name:" + appName + " " + appVersion + ")," +
                    "Hardware: " + manufacturer + "," +
                    "System version:" + systemVersion;

            // ACTION_SENDTO with a mailto: URI limits the chooser to mail apps, and the address
            // goes in EXTRA_EMAIL rather than the URI.
            Intent send = new Intent(Intent.ACTION_SENDTO);
            String uriString = "mailto:";
            send.setData(Uri.parse(uriString));
            String[] to = { mMainActivity.getString(R.string.feedback_email) };
            send.putExtra(Intent.EXTRA_EMAIL, to);
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
            try {
                // With no app able to handle mailto, startActivity throws and the empty catch
                // turns the tap into a no-op.
                mMainActivity.startActivity(send);
            } catch (Exception e) {}
        });
    }

    public static void clickBack() {
        mMainActivity.runOnUiThread(() -> {
            // finish is called first and the binding is cleared next, so any bridge call arriving
            // after this throws on the null activity.
            mMainActivity.finish();
            UnityBridge.bindMainActivity(null);
            // Uses the application context because the activity reference has just been cleared.
            AdsHelper2.INSTANCE.onExit(MainApplication.Companion.getAppContext());
        });
    }


    public static void adjust(String tokenId) {
        mMainActivity.runOnUiThread(() -> EventManager.logAdjustEvent(tokenId));
    }

    public static void firebaseEvent(String eventName, String param, String arg) {
        mMainActivity.runOnUiThread(() -> {
            Bundle bundle = new Bundle();
            // Puts one string parameter into the bundle, keyed by param.
            bundle.putString(param, arg);
            EventManager.logAnalyticsEvent(mMainActivity, eventName, bundle);
        });
    }

    public static void umeng(String eventName1) {
        // Passes a null map, so unlike the three-argument overload no common fields are attached.
        mMainActivity.runOnUiThread(() -> EventManager.logUmengEvent(mMainActivity, eventName1, null));
    }

    public static void umeng(String eventName2, String extend1, String extend2) {
        mMainActivity.runOnUiThread(() -> {
            Map<String, Object> mapProduct = new HashMap<>();
            // Builds one extend1=extend2 pair, then global fields fill any other keys.
            mapProduct.put(extend1, extend2);
            insertCommonField(mapProduct);
            EventManager.logUmengEvent(mMainActivity, eventName2, mapProduct);
        });
    }

    /**
     * Returns a new mutable HashMap each time, so callers may add keys such as adEvent or ad_id
     * without affecting other events.
     */
    private static Map<String, Object> getEventMap(String areaId, String sceneId, String pos) {
        Map<String, Object> map = new HashMap<>();
        map.put("area_id", areaId);
        map.put("scene_id", sceneId);
        map.put("pos", pos);
        return map;
    }

    /**
     * Caller values win: map {area_id=shop} with globals {area_id=main, user=vip} becomes
     * {area_id=shop, user=vip}.
     */
    private static void insertCommonField(Map<String, Object> map) {
        // Holding the table's lock for the whole loop keeps setEventCommonField from changing it
        // mid-iteration.
        synchronized (GlobalEventField) {
            for (String key: GlobalEventField.keySet()){
                if(!map.containsKey(key)){
                    map.put(key, GlobalEventField.get(key));
                }
            }
        }
    }

    public static void setEventCommonField(String key, String value) {
        mMainActivity.runOnUiThread(() -> {
            // Empty or null keys skip the table but still reach setCommonProperty; a null value
            // would make Hashtable.put throw.
            if (!TextUtils.isEmpty(key)) {
                synchronized (GlobalEventField) {
                    if(GlobalEventField.containsKey(key)){
                        GlobalEventField.remove(key);
                    }
                    GlobalEventField.put(key, value);
                }
            }
            // Also pushes the pair as an EventManager common property, so it reaches SDK-level
            // events as well as maps built here.
            EventManager.setCommonProperty(key, value);
        });
    }

    public static void setUserProperty(boolean once, String mapInfo) {
        mMainActivity.runOnUiThread(() -> {
            // Uses the same even-pair rule as yifanEvent, and bad input is reported to the crash
            // reporters instead of being sent.
            String[] arrayEtra = mapInfo.split(",");
            if (!checkEventValue(arrayEtra)) {
                SendException("setUserProperty: " + mapInfo);
                return;
            }
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < arrayEtra.length; i += 2) {
                String key = arrayEtra[i].toString();
                String value = arrayEtra[i + 1];
                map.put(key, value);
            }
            // Nothing is sent unless SdkDetector reports Firebase Remote Config and data present;
            // once chooses trackUserSetOnce over trackUserSet, and no common fields are merged.
            if (SdkDetector.hasFirebaseRemoteConfigAndData()) {
                if (once) {
                    YFDataAgent.trackUserSetOnce(map);
                } else {
                    YFDataAgent.trackUserSet(map);
                }
                IxtafenLog.logEvent("YF", "setOnce : "+once, map);
            }
        });
    }

    public static void setUserProperty(boolean once, String key, String value) {
        mMainActivity.runOnUiThread(() -> {
            Map<String, Object> map = new HashMap<>();
            // Single-pair form of the overload above, with no split, so commas in value are kept
            // as-is.
            map.put(key, value);
            if (SdkDetector.hasFirebaseRemoteConfigAndData()) {
                if (once) {
                    YFDataAgent.trackUserSetOnce(map);
                } else {
                    YFDataAgent.trackUserSet(map);
                }
                IxtafenLog.logEvent("YF", "setOnce : "+once, map);
            }
        });
    }

    public static String getAbTestFlag(String key) {
        // Reads the key from ConfigManager with "a" as the default.
        return ConfigManager.getString(key, "a");
    }

    public static int getAppVersionCode() {
        PackageManager manager = mMainActivity.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(mMainActivity.getPackageName(), 0);
            // From API 28 on, getLongVersionCode is used and the cast keeps only its low 32 bits,
            // which hold versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (int) info.getLongVersionCode();
            } else {
                return info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only after NameNotFoundException, so 0 signals that the lookup failed.
        return 0;
    }

    public static String getAppVersionName() {
        PackageManager manager = mMainActivity.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(mMainActivity.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Empty string signals a failed lookup; versionName itself may still be null.
        return "";
    }

    public static int getCurrentLevelIndex() {
        return curPlayIndex;
    }

    public static void setCurrentLevelInfo(int abtestNum, int currentLevelIndex) {
        curPlayIndex = currentLevelIndex;
    }


    public static int getOSVersion() {
        return Build.VERSION.SDK_INT;
    }


    public static int getUserVersionCode() {
        // Unboxes the stored value, so a missing or non-Integer value fails here.
        return (Integer) SPConfig.GET_INIT_USER_VERSION_CODE.getValue();
    }

    public static void reportAppStartState(String needEvent) {
        // Runs on the calling thread and builds a "counting" event fixed to area_id=main, with
        // needEvent as target_key.
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("area_id", "main");
        stringObjectMap.put("target_key", needEvent);
        insertCommonField(stringObjectMap);
        EventManager.logEventWithParams("counting", stringObjectMap);
        EventManager.logUmengEvent(mMainActivity, "counting", stringObjectMap);
    }

    public static void onGameShowResult() {
        // Posted to the UI thread because initAfterSplash is an activity method.
        mMainActivity.runOnUiThread(() -> mMainActivity.initAfterSplash());
    }

    public static boolean isDebug() {
        return AppConfig.INSTANCE.isDebug();
    }


    public static void buyProduct(int productType, String inAppNo) {
        // The purchase flow needs the activity and runs on the UI thread; a failed result produces
        // no Unity message.
        mMainActivity.runOnUiThread(() -> BillingManager.launchPurchase(mMainActivity, inAppNo, (easyResult, purchaseList) -> {
            if (easyResult.isSuccess) {
                JSONArray array = new JSONArray();
                for (PurchaseInfo info: purchaseList) {
                    for (ProductConfig config: info.getProductList()) {
                        try {
                            JSONObject productInfo = new JSONObject();
                            productInfo.put("code", config.getCode());
                            // Price is written as "0" here, since PurchaseInfo product entries
                            // supply only codes; real prices come from getProductInfo.
                            productInfo.put("price", "0");
                            array.put(productInfo);
                        } catch (JSONException ignored) {
                        }
                        // Buying "noads" sets the remove-ad flag before Unity hears about it, so
                        // isShowBanner and isRemoveAd report the change at once.
                        if("noads".equals(config.getCode())){
                            IxtaFenConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.setValue(true);
                            UnityBridge.sendMsgToUnity("remove_ad");
                        }
                    }
                    // Type 1 purchases are acknowledged and type 3 consumed; any other type is
                    // left as-is.
                    if(productType == 1) {
                        BillingManager.acknowledge(info.getPurchaseToken());
                    } else if (productType == 3) {
                        BillingManager.consumePurchase(info.getPurchaseToken());
                    }
                }
                // One message covers all purchases: type 3 with code gems100 sends
                // {"onlyTag":"key_buy_success","key_product_type":3,"info":"[{\"code\":\"gems100\",\"price\":\"0\"}]"}.
                UnityBridge.sendMsgToUnity(
                        "key_buy_success",
                        "key_product_type", productType,
                        "info", array.toString()
                );
            }
        }));
    }

    public static void getProductInfo(int productType) {
        // ProductType2 maps the int type to the billing library's type; the query starts on the
        // calling thread.
        BillingManager.queryProductDetails(ProductType2.INSTANCE.getProductType(productType), new EasyCallBack<List<ProductInfo>>() {
            @Override
            public void callback(@NonNull BillingEasyResult easyResult, @NonNull List<ProductInfo> responseList) {
                // On failure Unity gets no product_info reply, and a JSONException also cancels
                // the reply.
                if (easyResult.isSuccess) {
                    JSONArray array = new JSONArray();
                    try {
                        for (ProductInfo info: responseList) {
                            JSONObject productInfo = new JSONObject();
                            productInfo.put("code", info.getCode());
                            productInfo.put("price", info.getPrice());
                            array.put(productInfo);
                        }
                        UnityBridge.sendMsgToUnity(
                                "product_info",
                                "key_product_type", productType,
                                "info", array.toString()
                        );
                    } catch (JSONException ignored) {
                    }
                }
            }
        });
    }

    public static void getBuyProductHistory(int productType) {
        BillingManager.queryPurchaseHistory(ProductType2.INSTANCE.getProductType(productType), new EasyCallBack<List<PurchaseHistoryInfo>>() {
            @Override
            public void callback(@NonNull BillingEasyResult easyResult, @NonNull List<PurchaseHistoryInfo> responseList) {
                // Built before the result check, so a failed query still answers with an empty
                // "[]" list.
                JSONArray array = new JSONArray();
                if (easyResult.isSuccess) {
                    try {
                        for (PurchaseHistoryInfo purchaseHistoryInfo: responseList) {
                            for (ProductConfig productConfig: purchaseHistoryInfo.getProductList()) {
                                JSONObject productInfo = new JSONObject();
                                productInfo.put("code", productConfig.getCode());
                                productInfo.put("price", "0");
                                array.put(productInfo);
                            }
                        }
                    } catch (JSONException ignore) {
                    }
                }
                // Always sent, so each call to this method gets one key_buy_history reply; entries
                // added before a JSONException are kept.
                UnityBridge.sendMsgToUnity(
                        "key_buy_history",
                        "key_product_type", productType,
                        "info", array.toString()
                );
            }
        });
    }

    public static boolean isRemoveAd() {
        // Same flag that isShowBanner checks and that a "noads" purchase sets.
        return IxtaFenConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.getValue();
    }

    public static int getSafeHeight() {
        return SystemUiHelper.INSTANCE.getStoredUiFlags();
    }

    public static long getServerTime() {
        return EwPolicySDK.getServerTime();
    }

    public static void sendLogException(String jsonInfo) {
        // Posted to the UI thread because SendException reads the activity for the second
        // reporter.
        mMainActivity.runOnUiThread(() -> SendException(jsonInfo));
    }

    public static void showToast(String msg) {
        mMainActivity.runOnUiThread(() -> Toast.makeText(mMainActivity, msg, Toast.LENGTH_LONG).show());
    }

    public static void showProductDialog() {
        mMainActivity.runOnUiThread(() -> {
        });
    }

    public static void bindMainActivity(MainActivity activity) {
        // Passing null unbinds, as clickBack does; every later call that touches the activity
        // needs a new binding first.
        UnityBridge.mMainActivity = activity;
    }

    public static void sendMsgToUnity(String onlyTag, Object... arrayObject) {
        // Needs a bound activity even for calls from billing callbacks, since delivery is posted
        // through it.
        mMainActivity.runOnUiThread(() -> UnityPlayer.UnitySendMessage("NativeBridgeManager", "OnReceiveMessage", UnityBridge.getJsonData(onlyTag, arrayObject)));
    }

    public static void sendMsgToUnity(String messageContent) {
        // Calling with a single string picks this overload and sends only
        // {"onlyTag":<messageContent>}.
        mMainActivity.runOnUiThread(() -> UnityPlayer.UnitySendMessage("NativeBridgeManager", "OnReceiveMessage", UnityBridge.getJsonData(messageContent)));
    }

    /**
     * Builds {"onlyTag":tag} and then adds arrayObject as key,value pairs;
     * ("product_info","key_product_type",2) gives {"onlyTag":"product_info","key_product_type":2}.
     */
    public static String getJsonData(String onlyTag, Object... arrayObject) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("onlyTag", onlyTag);
            // Pairs must come in twos: an odd count throws ArrayIndexOutOfBoundsException at i +
            // 1, and a repeated key keeps its last value.
            for (int i = 0; i < arrayObject.length; i += 2) {
                jsonObject.put(arrayObject[i].toString(), arrayObject[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException stops adding further pairs, but the object built so far is still
            // returned.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static void setAbTestFlag(String flag) {
        abTestFlag = flag;
    }

    public static String getPackageName() {
        // Reads the package name from the bound activity, so it fails while no activity is bound.
        return mMainActivity.getPackageName();
    }


    public static void showNetworkTip() {
        mMainActivity.runOnUiThread(() -> {
            // Builds the policy SDK's disagree dialog on the UI thread and shows it right away.
            EwPolicySDK.createDisagreeBuilder(mMainActivity)
                  .show();
        });
    }
}
