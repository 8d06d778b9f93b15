/*
 * Supplies the network library's NetConfig for the ad SDK: a user agent, server host lists, a
 * fixed app name, platform and version code, and a key-value config store. getConfigValue and
 * saveConfig both go through MultiProcessSpUtil under the single store name spConfigName, so
 * values saved by one are read back by the other. Both methods ignore the Context they receive.
 * Server selection looks at the SDK settings' host config first and only falls back to the device
 * area type when that config is empty.
 */
package com.bytedance.sdk.openadsdk.image;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.bytedance.common.base.net.config.NetConfig;
import com.bytedance.sdk.openadsdk.core.SdkManager;
import com.bytedance.sdk.openadsdk.core.UserAgentProvider;
import com.bytedance.sdk.openadsdk.multipro.sp.MultiProcessSpUtil;
import com.bytedance.sdk.openadsdk.utils.DeviceInfoUtil;

import java.util.Map;

public class AdNetConfigProvider implements NetConfig {
    /**
     * Store name shared by getConfigValue and saveConfig; both must use the same name for saved
     * values to be read back.
     */
    String spConfigName = "sp_multi_ttadnet_config";
    private Context context;

    public AdNetConfigProvider(Context context) {
        this.context = context;
    }

    @Override
    public int getAid() {
        return Integer.parseInt("");
    }

    @Override
    public String getUserAgent() {
        return UserAgentProvider.getUserAgent(this.context);
    }

    // 有配置时按配置选择服务器列表，否则按 DeviceInfoUtil.getAreaType() 选择
    @Override
    public String[] getConfigServers() {
        // Returned whenever neither the host config nor the area type selects the alternate list.
        String[] defaultHosts = {"", "", "",
                ""};
        // A non-empty host config decides alone: it picks the alternate list only when it equals
        // one of two fixed values, otherwise the defaults, and the area type is never consulted.
        String hostConfig = SdkManager.getSettings().getHostConfig();
        if (!TextUtils.isEmpty(hostConfig)) {
            return "".equals(hostConfig) || "".equals(hostConfig)
                    ? new String[]{"", "",
                    "", ""} : defaultHosts;
        }
        // With no host config, area type 1 or 2 selects the alternate list; any other value, such
        // as 0, gets the defaults.
        int areaType = DeviceInfoUtil.getAreaType();
        return areaType == 2 || areaType == 1
                ? new String[]{"", "", "",
                ""} : defaultHosts;
    }

    @Override
    public String getConfigValue(Context context, String key, String defaultValue) {
        // The context argument is unused; the lookup goes to the shared store with defaultValue
        // passed through as the fallback.
        return MultiProcessSpUtil.getString(this.spConfigName, key, defaultValue);
    }

    @Override
    public void saveConfig(Context context, Map<String, ?> map) {
        // A null map is a no-op.
        if (map != null) {
            try {
                for (Map.Entry<String, ?> next : map.entrySet()) {
                    Object value = next.getValue();
                    // Each branch picks the matching put overload. Only Integer, Long, Float,
                    // Boolean and String values are stored; a Double or a null value matches no
                    // branch and is skipped without error.
                    if (value instanceof Integer) {
                        MultiProcessSpUtil.put(this.spConfigName, next.getKey(), (Integer) value);
                    } else if (value instanceof Long) {
                        MultiProcessSpUtil.put(this.spConfigName, next.getKey(), (Long) value);
                    } else if (value instanceof Float) {
                        MultiProcessSpUtil.put(this.spConfigName, next.getKey(), (Float) value);
                    } else if (value instanceof Boolean) {
                        MultiProcessSpUtil.put(this.spConfigName, next.getKey(), (Boolean) value);
                    } else if (value instanceof String) {
                        MultiProcessSpUtil.put(this.spConfigName, next.getKey(), (String) value);
                    }
                }
            } catch (Throwable unused) {
            }
        }
    }

    @Override
    public Address getLocationAddress(Context context) {
        return null;
    }

    @Override
    public String getAppName() {
        return "pangle_sdk";
    }

    @Override
    public String getPlatform() {
        return "android";
    }

    @Override
    public int getVersionCode() {
        return 4706;
    }
}
