/*
 * Wraps the Firebase Remote Config singleton. init sets a minimum fetch interval, then fetches and
 * activates values and reports success or failure to a ConfigSwitchListener. getRemoteString reads
 * an activated value by key.
 */
package com.ixtafen.lib.config.remote;

import androidx.annotation.NonNull;

import com.ixtafen.lib.config.ConfigManager;
import com.ixtafen.lib.log.IxtafenLog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class FirebaseConfig {
    @NonNull
    public static String getRemoteString(String key) {
        // Returns a non-null string from the library; an unknown key yields the library's default
        // string value, not null.
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    public static void init(boolean sandbox, final ConfigManager.ConfigSwitchListener listener) {
        IxtafenLog.logSdkInfo("【Firebase在线参数】初始化成功");
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(sandbox ? 250 : 21600)
                .build();
        // The listener reports the outcome once fetchAndActivate has completed.
        remoteConfig.setConfigSettingsAsync(configSettings)
                .addOnCompleteListener(task -> {
                    // A failed settings task is reported as false by the failure listener below;
                    // returning here only skips the fetch.
                    if (!task.isSuccessful()) {
                        return;
                    }
                    IxtafenLog.i("【config】【Firebase】更新在线配置成功");
                    remoteConfig.fetchAndActivate().addOnCompleteListener(task1 -> {
                        IxtafenLog.i("【config】【Firebase】提交在线配置成功");
                        // Passes true only when the combined fetch and activation task succeeded.
                        listener.onValueChanged(task1.isSuccessful());
                    });
                })
                .addOnFailureListener(e -> listener.onValueChanged(false));
    }
}
