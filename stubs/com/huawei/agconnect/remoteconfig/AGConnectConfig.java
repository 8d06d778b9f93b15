// Stand-in for AppGallery Connect remote config (com.huawei.agconnect:agconnect-remoteconfig).
// There is no server: a fetch succeeds with the values the config already holds, and apply()
// makes fetched values readable.
package com.huawei.agconnect.remoteconfig;

import com.huawei.hmf.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class AGConnectConfig {
    private static AGConnectConfig instance;

    private Map<String, String> active = new HashMap<>();

    public static synchronized AGConnectConfig getInstance() {
        if (instance == null) {
            instance = new AGConnectConfig();
        }
        return instance;
    }

    public synchronized Task<ConfigValues> fetch(long intervalSeconds) {
        return Task.forResult(new ConfigValues(active));
    }

    public synchronized void apply(ConfigValues values) {
        active = new HashMap<>(values.values);
    }

    public synchronized String getValueAsString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
