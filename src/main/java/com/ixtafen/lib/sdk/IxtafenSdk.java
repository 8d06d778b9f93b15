/*
 * Static entry point that starts the SDK and routes Activity lifecycle calls to AdManager2 and
 * EventManager behind a privacy-consent gate. init runs once, sets up IxtafenSdk2, config and
 * events, and starts ad and third-party services at once when outside China or when consent was
 * already stored. In China without consent, onCreate, onPause and onResume are queued per activity
 * in pendingLifecycles instead of dispatched; agreePrivacy then starts those services and replays
 * the calling activity's queue in order. showPrivacyDialog wires a consent dialog to agreePrivacy
 * before handing the result to the caller's listener.
 */
package com.ixtafen.lib.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.AdManager2;
import com.ixtafen.lib.config.ConfigManager;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.install.InstallRecord;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.detect.SdkDetector;
import com.ixtafen.lib.core.util.SharedPrefs;
import com.ixtafen.lib.event.EventManager;
import com.ixtafen.lib.event.analytics.UmengHelper;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.lib.sdk.bootstrap.ConsoleInitializer;
import com.ixtafen.lib.sdk.bootstrap.PolicySdkHelper;
import com.ixtafen.lib.sdk.bootstrap.UserIdManager;
import com.ixtafen.lib.sdk.callback.CrashLogHandler;
import com.ixtafen.lib.sdk.callback.IntSelectionListener;
import com.ixtafen.lib.sdk.callback.PolicyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IxtafenSdk {

    /**
     * Flipped to true at the start of init, before any setup step runs.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * True until agreePrivacy has run once; nothing sets it back, so later calls to agreePrivacy
     * do nothing.
     */
    private static boolean privacyPending = true;

    // Lifecycle calls held back per activity until privacy consent is given
    private static final Map<Integer, List<String>> pendingLifecycles = new java.util.HashMap<>();

    /**
     * Receives the install-day count from reportActiveDays; init is the only caller of that
     * report, so the listener must be set before init.
     */
    private static @Nullable IntSelectionListener sdkListener = null;

    /**
     * Marks consent in IxtafenSdk2, starts ad and third-party services, then replays the queued
     * calls of this activity only; queues of other activities stay in the map. Replaying after
     * handlePrivacyAgreed makes the queued calls run after AdManager2.init and initAd.
     */
    public static void agreePrivacy(Activity activity) {
        if (privacyPending) {
            IxtafenSdk2.setPrivacyAgreed(true);

            Application application = activity.getApplication();
            handlePrivacyAgreed(application);
            replayLifecycle(activity);

            privacyPending = false;
        }
    }

    @NonNull
    public static android.content.Context attachBaseContext(android.content.Context base, Activity activity) {
        return AdManager2.getAdContext(base, activity);
    }

    /**
     * Reports each day count at most once: with nothing stored (-1) day 0 is reported; with 2
     * stored and 3 days since first launch, the listener gets 3 and 3 is saved, while a second
     * init at 3 days reports nothing. Without a listener nothing is saved, so the count is still
     * reported on a later init once a listener is set.
     */
    private static void reportActiveDays() {
        if (sdkListener != null) {
            int installDays = IxtafenSdk2.getInstallRecord().getDaysSinceFirstLaunch();
            int lastReportDays= SharedPrefs.getInt("ixtafen_sdk_last_days", -1);
            if (installDays > lastReportDays) {
                sdkListener.onSelected(installDays);
                SharedPrefs.putInt("ixtafen_sdk_last_days", installDays);
            }
        }
    }

    /**
     * Create is forwarded to EventManager as a start, and destroy below as a stop.
     */
    private static void dispatchCreate(Activity activity) {
        AdManager2.onActivityCreate(activity);
        EventManager.onActivityStart(activity);
    }

    private static void dispatchDestroy(Activity activity) {
        AdManager2.onActivityDestroy(activity);
        EventManager.onActivityStop(activity);
    }

    private static void dispatchPause(Activity activity) {
        AdManager2.onActivityPause(activity);
        EventManager.onActivityPause(activity);
    }

    private static void dispatchResume(Activity activity) {
        AdManager2.onActivityResume(activity);
        EventManager.onActivityResume(activity);
    }

    /**
     * Runs only with the local debug config; the previous default handler is handed to
     * CrashLogHandler rather than discarded.
     */
    private static void installCrashHandler() {
        if (IxtafenSdk2.getLocalConfig().isDebug()) {
            Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
            CrashLogHandler newHandler = new CrashLogHandler(oldHandler);
            Thread.setDefaultUncaughtExceptionHandler(newHandler);
        }
    }

    /**
     * Shared by agreePrivacy and init; the three start-up calls run in this order, and this method
     * has no once-only guard of its own.
     */
    private static void handlePrivacyAgreed(Application application) {
        IxtafenLog.logSdkInfo("同意隐私协议");
        EventManager.initThirdParty(application);
        AdManager2.init(application);
        AdManager2.initAd(application);
    }

    private static void notifyPrivacyAgreed(Application application) {
        handlePrivacyAgreed(application);
    }

    /**
     * Does nothing unless SdkDetector reports a Umeng analytics configuration.
     */
    public static void exit(Activity activity) {
        if (SdkDetector.hasUmengAnalyticsConfig()) {
            UmengHelper.onKillProcess(activity);
        }
    }

    /**
     * Dispatches queued names in the order they were recorded, so onCreate, onResume, onPause
     * replays as create, resume, pause; names outside the four cases are ignored. The entry is
     * removed afterwards, so a second call replays nothing.
     */
    private static void replayLifecycle(Activity activity) {
        int hashCode = System.identityHashCode(activity);
        if (pendingLifecycles.containsKey(hashCode)) {
            List<String> eventList = pendingLifecycles.get(hashCode);
            if (eventList != null) {
                for (String name : eventList) {
                    IxtafenLog.logSdkInfo("释放并恢复生命周期:" + activity.getClass().getName() + "." + name);
                    switch (name) {
                        case "onCreate":
                            dispatchCreate(activity);
                            break;
                        case "onDestroy":
                            dispatchDestroy(activity);
                            break;
                        case "onResume":
                            dispatchResume(activity);
                            break;
                        case "onPause":
                            dispatchPause(activity);
                            break;
                    }
                }
            }
            pendingLifecycles.remove(hashCode);
        }
    }

    public static SdkLocalConfig getSdkLocalConfig() {
        return IxtafenSdk2.getLocalConfig();
    }

    /**
     * Drops every queued call of this activity without dispatching any.
     */
    private static void clearLifecycle(Activity activity) {
        int hashCode = System.identityHashCode(activity);
        pendingLifecycles.remove(hashCode);
        IxtafenLog.logSdkInfo("清除生命周期:" + activity.getClass().getName());
    }

    /**
     * The order matters. IxtafenSdk2 must be set up before its local config, install record and
     * debug flag are read. Config and event managers come before the privacy branch, which may
     * start third-party services.
     */
    public static void init(Application application) {
        // getAndSet returns the old value, so only the first caller, concurrent ones included,
        // gets past this line.
        if (initialized.getAndSet(true)) {
            return;
        }

        IxtafenSdk2.init(application);
        installCrashHandler();

        SdkLocalConfig config = IxtafenSdk2.getLocalConfig();
        UserIdManager.initUserId(application);

        ConfigManager.init(application, IxtafenSdk2.isSameVersion());
        EventManager.init(application);

        // Outside China services start at once; in China only when consent was stored earlier,
        // otherwise agreePrivacy starts them later.
        if (!config.isInChina()) {
            notifyPrivacyAgreed(application);
        } else if (IxtafenSdk2.isPrivacyAgreed()) {
            notifyPrivacyAgreed(application);
        }

        InstallRecord installRecord = IxtafenSdk2.getInstallRecord();

        // first_channel is written only on a new install and with set-once semantics, while
        // latest_channel is refreshed on every init.
        if (installRecord.isNewInstall()) {
            EventManager.setUserPropertyOnce("first_channel", installRecord.getFirstChannel());
        }
        EventManager.setUserProperty("latest_channel", installRecord.getCurrentChannel());

        if (IxtafenSdk2.isDebug()) {
            EventManager.setUserProperty("is_debug", true);
        }

        reportActiveDays();

        if (SdkDetector.hasIxtafenConsole()) {
            ConsoleInitializer.init(application);
        }
    }

    public static boolean isAgreePrivacy() {
        return IxtafenSdk2.isPrivacyAgreed();
    }

    public static boolean isDebug() {
        return IxtafenSdk2.isDebug();
    }

    /**
     * Appends to this activity's list, creating it on first use; keys are identity hashes, so the
     * map holds no reference to the activity itself.
     */
    private static void deferLifecycle(Activity activity, String name) {
        int hashCode = System.identityHashCode(activity);
        List<String> eventList = pendingLifecycles.containsKey(hashCode) ? pendingLifecycles.get(hashCode) : null;
        if (eventList == null) {
            eventList = new ArrayList<>();
        }
        eventList.add(name);
        pendingLifecycles.put(hashCode, eventList);
        IxtafenLog.logSdkInfo("挂起生命周期:" + name);
    }

    /**
     * Same gate as onPause and onResume: in China without consent the name is queued, otherwise it
     * is dispatched now.
     */
    public static void onCreate(Activity activity) {
        if (IxtafenSdk2.isInChina() && !isAgreePrivacy()) {
            deferLifecycle(activity, "onCreate");
        } else {
            dispatchCreate(activity);
        }
    }

    /**
     * Before consent a destroy is not queued; the activity's queue is cleared, so neither
     * AdManager2 nor EventManager sees that activity at all.
     */
    public static void onDestroy(Activity activity) {
        if (IxtafenSdk2.isInChina() && !isAgreePrivacy()) {
            clearLifecycle(activity);
        } else {
            dispatchDestroy(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (IxtafenSdk2.isInChina() && !isAgreePrivacy()) {
            deferLifecycle(activity, "onPause");
        } else {
            dispatchPause(activity);
        }
    }

    public static void onResume(Activity activity) {
        if (IxtafenSdk2.isInChina() && ! isAgreePrivacy()) {
            deferLifecycle(activity, "onResume");
        } else {
            dispatchResume(activity);
        }
    }

    public static void setDebug(boolean isDebug) {
        IxtafenSdk2.setDebug(isDebug);
    }

    public static void setSdkListener(@Nullable IntSelectionListener listener) {
        sdkListener = listener;
    }

    /**
     * Opens the console screen by explicit component in the app's own package;
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it, and startActivity throws
     * ActivityNotFoundException if that class is absent.
     */
    public static void showAdminActivity(Context context) {
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.ixtafen.lib.console.activity.IxtafenSdkActivity");
        Intent intent = new Intent();
        String uri = "ew://console.example/main?token=CONSOLE_TOKEN_PLACEHOLDER";
        intent.setData(Uri.parse(uri));
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * When neither SdkDetector check is true no dialog is shown and callback is never called. The
     * first branch also logs a popup_window event on show and a button_click event on accept; the
     * second logs neither. In both, agreePrivacy runs before callback.onAccept, so the caller sees
     * consent already applied.
     */
    public static void showPrivacyDialog(final Activity activity, final PolicyListener callback) {
        if (SdkDetector.hasPrivacyDialog()) {
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("popup_id", "privacy");
            EventManager.logEventWithParams("popup_window", eventParams);
            PolicySdkHelper.show(activity, new PolicyListener() {
                @Override
                public void onAccept() {
                    agreePrivacy(activity);

                    Map<String, Object> eventParams = new HashMap<>();
                    eventParams.put("button_id", "privacy_confirm");
                    EventManager.logEventWithParams("button_click", eventParams);

                    callback.onAccept();
                }

                @Override
                public void onDisagree() {
                    callback.onDisagree();
                }

                @Override
                public void onBackPressed() {
                    callback.onBackPressed();
                }
            });

        } else if (SdkDetector.hasEwPolicy()) {
            PolicySdkHelper.show(activity, new PolicyListener() {

                @Override
                public void onAccept() {
                    IxtafenLog.i("【showPrivacyDialog】onAccept");
                    agreePrivacy(activity);
                    callback.onAccept();
                }

                @Override
                public void onDisagree() {
                    callback.onDisagree();
                }

                @Override
                public void onBackPressed() {
                    callback.onBackPressed();

                }
            });

        }

    }
}
