/*
 * Static wrappers around Umeng's UMConfigure and MobclickAgent. preInit turns SDK logging on only
 * in debug builds, init then registers the app as a phone device, and the other methods forward
 * event maps, pause/resume and process-kill notices unchanged.
 */
package com.ixtafen.lib.event.analytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.log.IxtafenLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class UmengHelper {

    public static void preInit(Context context, String bugly, String channel) {
        IxtafenLog.logSdkInfo("【友盟】预初始化成功");
        UMConfigure.setLogEnabled(IxtafenSdk2.isDebug());
        UMConfigure.preInit(context, bugly, channel);
    }

    public static void trackEventObject(Context context, String eventName, Map<String, Object> params) {
        MobclickAgent.onEventObject(context, eventName, params);
    }

    public static void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    /**
     * secret may be null and is passed straight through; the success message is logged before
     * UMConfigure.init runs, whatever its outcome.
     */
    public static void init(Context context, @NonNull String key, String channel, @Nullable String secret) {
        IxtafenLog.logSdkInfo("【友盟】初始化成功");
        UMConfigure.init(context, key, channel, UMConfigure.DEVICE_TYPE_PHONE, secret);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }
}
