/*
 * Sets up Umeng remote config with automatic updates. When a fetch arrives, it activates the
 * fetched values, notifies the listener with true and, for installs on the same version, logs a
 * counting event with the seconds elapsed since this class was loaded. The listener is never told
 * false here. getRemoteString reads a value by key.
 */
package com.ixtafen.lib.config.remote;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.event.EventManager;
import com.ixtafen.lib.log.IxtafenLog;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

public class UmengConfig {
    /**
     * Captured when the class is loaded on first use of UmengConfig, so the elapsed time counts
     * from then, not from app start.
     */
    private static final long startTime = System.currentTimeMillis();
    public static void init(final com.ixtafen.lib.config.ConfigManager.ConfigSwitchListener listener) {
        final UMRemoteConfig config = UMRemoteConfig.getInstance();
        IxtafenLog.logSdkInfo("【友盟在线参数】初始化成功");
        RemoteConfigSettings config_settings = new RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(true)
                .build();

        config.setConfigSettings(config_settings);

        config.setOnNewConfigfecthed(new OnConfigStatusChangedListener() {

            /**
             * 连接友盟服务器拉取成功后回调
             */
            @Override
            public void onFetchComplete() {
                IxtafenLog.i("【config】【Umeng】更新在线配置成功");
               UMRemoteConfig.getInstance().activeFetchConfig();
                listener.onValueChanged(true);

                // 仅装新用户
                if(IxtafenSdk2.getInstallRecord().isSameVersion()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("target_key", "umeng_online_parameter");
                    bundle.putString("flags", "success");
                    bundle.putLong("amount", (System.currentTimeMillis() - startTime) / 1000);
                    EventManager.logEvent("counting", bundle);
                }
             }

            /**
             * 参数已经被激活，这时候可以使用获取的最新参数
             */
            @Override
            public void onActiveComplete() {
                IxtafenLog.i("【config】【Umeng】提交在线配置成功");
             }
        });
     }

     //业务代码 通过UMRemoteConfig.getInstance().getConfigValue("key");
    public static String getRemoteString(@NonNull String key) {
         String result =UMRemoteConfig.getInstance().getConfigValue(key);
         return result;
     }

}
