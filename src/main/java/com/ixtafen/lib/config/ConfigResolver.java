/*
 * Resolves one config key to a string from the remote sources the config mode selects, treating a
 * null or empty value as missing. A single-source mode reads only its SDK when detected;
 * otherwise, and for traversal or unknown modes, it tries Firebase, Umeng, Ralvodex and Huawei in
 * that order and returns the first non-empty value, else the default.
 */
package com.ixtafen.lib.config;

import androidx.annotation.Nullable;

import com.ixtafen.lib.config.remote.FirebaseConfig;
import com.ixtafen.lib.config.remote.HuaweiConfig;
import com.ixtafen.lib.config.remote.UmengConfig;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.detect.SdkDetector;
import com.ralvodex.sdk.SDKAgent;

class ConfigResolver {

    @SuppressWarnings("ConstantConditions")
    @Nullable
    public static String resolve(String key, @Nullable String defaultValue) {
        String result = null;

        // 先按配置模式读取对应平台。
        String mode = IxtafenSdk2.getConfigMode();
        switch (mode) {
            case "qixun":
                // When Ralvodex is absent, control falls into the huawei case; if Huawei is absent
                // too, the break sends the key on to the traversal below.
                if (SdkDetector.hasRalvodex()) {
                    result = SDKAgent.getOnlineParam(key);
                    if (result != null && !result.isEmpty()) return result;
                    return defaultValue;
                }
                // 未接入奇讯时继续按华为处理。
            case "huawei":
                if (SdkDetector.hasAgConnectConfig()) {
                    result = HuaweiConfig.getRemoteString(key);
                    if (result != null && !result.isEmpty()) return result;
                    return defaultValue;
                }
                break;
            case "firebase":
                // Firebase and Umeng modes never fall back to other sources: without their SDK, or
                // with an empty value, the default is returned.
                if (SdkDetector.hasRemoteConfigAndPolicy()) {
                    result = FirebaseConfig.getRemoteString(key);
                    if (result.isEmpty()) return defaultValue;
                    return result;
                }
                return defaultValue;
            case "umeng":
                if (SdkDetector.hasUmengRemoteConfig()) {
                    result = UmengConfig.getRemoteString(key);
                    if (result != null && !result.isEmpty()) return result;
                }
                return defaultValue;
        }
        // 依次遍历各平台。
        if (SdkDetector.hasRemoteConfigAndPolicy()) {
            result = FirebaseConfig.getRemoteString(key);
            if (result != null && !result.isEmpty()) return result;
        }
        if (SdkDetector.hasUmengRemoteConfig()) {
            result = UmengConfig.getRemoteString(key);
            if (result != null && !result.isEmpty()) return result;
        }
        if (SdkDetector.hasRalvodex()) {
            result = SDKAgent.getOnlineParam(key);
            if (result != null && !result.isEmpty()) return result;
        }
        if (SdkDetector.hasAgConnectConfig()) {
            result = HuaweiConfig.getRemoteString(key);
            if (result != null && !result.isEmpty()) return result;
        }
        return defaultValue;
    }
}
