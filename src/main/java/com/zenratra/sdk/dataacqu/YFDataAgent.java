package com.zenratra.sdk.dataacqu;

import android.app.Application;
import android.content.Context;

import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;
import com.zenratra.sdk.dataacqu.manager.EventDataManager;

import java.util.Map;

/**
 * Entry point of the data agent for the app: static calls handed on to EventDataManager.
 */
public class YFDataAgent {

    /**
     * The started agent, null until init.
     */
    private static EventDataManager analyticsSDK;
    /**
     * Why the first init failed, null when it succeeded.
     */
    private static String initError;

    /**
     * The agent starts once. Later calls (the app starts it from several places) are told how the
     * first one went: starting again would schedule the same upload timer tasks again, which throws.
     */
    public static synchronized void init(Context context, final AcquInitCallBack callBack) {
        if (analyticsSDK != null) {
            if (initError == null) {
                callBack.onInitSuccess();
            } else {
                callBack.onInitFailed(initError);
            }
            return;
        }
        analyticsSDK = EventDataManager.getInstance();
        analyticsSDK.init((Application) context.getApplicationContext(), new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
                callBack.onInitSuccess();
            }

            @Override
            public void onInitFailed(String error) {
                initError = error;
                callBack.onInitFailed(error);
            }
        });
    }

    public static void setLogSwitch(boolean isDebug) {
        EventDataManager.getInstance().setLogSwitch(isDebug);
    }

    public static void trackEvents(String eventName, Map<String, Object> eventMaps) {
        EventDataManager.getInstance().trackEvents(eventName, eventMaps);
    }

    public static void trackUserSet(Map<String, Object> userSetMaps) {
        EventDataManager.getInstance().trackUserSet(userSetMaps);
    }

    public static void trackUserSetOnce(Map<String, Object> userSetOnceMaps) {
        EventDataManager.getInstance().trackUserSetOnce(userSetOnceMaps);
    }

    public static void onResume() {
        EventDataManager.getInstance().onResume();
    }

    public static void onPause() {
        EventDataManager.getInstance().onPause();
    }

    public static void onDestroy() {
        EventDataManager.getInstance().onDestroy();
    }
}
