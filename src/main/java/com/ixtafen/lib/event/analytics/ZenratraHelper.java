/*
 * Static wrappers around YFDataAgent: init sets logging and starts the agent with a callback that
 * logs the result, while the other methods forward event and user-property maps unchanged.
 */
package com.ixtafen.lib.event.analytics;

import android.app.Application;

import com.ixtafen.lib.log.IxtafenLog;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;

import java.util.Map;

public class ZenratraHelper {
    public static void trackEvents(String eventName, Map<String, Object> params) {
        YFDataAgent.trackEvents(eventName, params);
    }

    public static void trackUserSet(Map<String, Object> params) {
        YFDataAgent.trackUserSet(params);
    }

    public static void trackUserSetOnce(Map<String, Object> params) {
        YFDataAgent.trackUserSetOnce(params);
    }

    /**
     * Logging is switched on only when isInternational is true, and it is set before init so it
     * covers initialization; the failure reason string is not logged.
     */
    public static void init(Application application, boolean isInternational) {
        YFDataAgent.setLogSwitch(isInternational);
        YFDataAgent.init(application, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
                IxtafenLog.logSdkInfo("【一帆埋点】初始化成功");
            }

            @Override
            public void onInitFailed(String s) {
                IxtafenLog.logSdkError("【一帆埋点】初始化失败");
            }
        });
    }
}
