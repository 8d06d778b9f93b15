/*
 * Static wrappers around the Adjust SDK. init builds an AdjustConfig and starts the SDK, and it
 * forwards each attribution change to EventManager as the user property adjust_tracker_name.
 * onPause and onResume forward lifecycle calls, and the track methods send events, which needs
 * init to have run first.
 */
package com.ixtafen.lib.event.analytics;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.event.EventManager;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.HashMap;
import java.util.Map;

public class AdjustHelper {

    public static void readImei() {
        AdjustImei.readImei();
    }

    public static void trackEvent(String eventToken) {
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }

    public static void readOaid() {
        AdjustOaid.readOaid();
    }

    /**
     * params must not be null. Entries with a null value are dropped. In debug builds the event is
     * only logged through IxtafenLog with a copy of params and is never sent to Adjust; otherwise
     * it is sent and not logged.
     */
    public static void trackEventWithParams(String eventToken, Map<String, String> params) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (value != null) {
                adjustEvent.addCallbackParameter(key, value);
            }
        }
        if (!IxtafenSdk2.isDebug()) {
            Adjust.trackEvent(adjustEvent);
        }
        if (IxtafenSdk2.isDebug()) {
            IxtafenLog.logEvent("LTV", eventToken, new HashMap<>(params));
        }
    }

    public static void init(Context context, String appToken, boolean isInternational) {
        IxtafenLog.logSdkInfo("【Adjust】初始化成功");
        String environment;
        // A true isInternational selects the sandbox environment with verbose logging, and false
        // selects production with Adjust's default log level.
        if (isInternational) {
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        } else {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        }
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        if (isInternational) {
            // change the log level
            config.setLogLevel(LogLevel.VERBOSE);
        }
        //【Adjust】获取归因接口数据
        config.setOnAttributionChangedListener(attribution -> EventManager.setUserProperty("adjust_tracker_name", attribution.trackerName));
        Adjust.onCreate(config);
    }

    public static void onPause() {
        Adjust.onPause();
    }

    public static void onResume() {
        Adjust.onResume();
    }
}
