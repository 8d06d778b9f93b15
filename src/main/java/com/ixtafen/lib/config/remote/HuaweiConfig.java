/*
 * Uses the AppGallery Connect remote config singleton, held in a static field from class load.
 * fetchConfig downloads values, applies them and tells the listener true, or tells it false on
 * failure. getRemoteString reads an applied value by key.
 */
package com.ixtafen.lib.config.remote;

import com.ixtafen.lib.log.IxtafenLog;
import com.huawei.agconnect.remoteconfig.AGConnectConfig;
import com.huawei.agconnect.remoteconfig.ConfigValues;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

public class HuaweiConfig {
    private static final AGConnectConfig config = AGConnectConfig.getInstance();

    public static String getRemoteString(String key) {
        return config.getValueAsString(key);
    }

    public static void fetchConfig(boolean sandbox, final com.ixtafen.lib.config.ConfigManager.ConfigSwitchListener listener) {
        // An interval of 0 in sandbox fetches every time; otherwise fetches within 21600 seconds
        // (six hours) can be served from cached values.
        config.fetch(sandbox ? 0 : 21600).addOnSuccessListener(new OnSuccessListener<ConfigValues>() {
            @Override
            public void onSuccess(ConfigValues configValues) {
                IxtafenLog.i("【config】【Huawei】更新在线配置成功");
                // The values are applied before the listener fires, so a reader called from it
                // sees them.
                config.apply(configValues);
                listener.onValueChanged(true);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                listener.onValueChanged(false);
            }
        });
    }
}
