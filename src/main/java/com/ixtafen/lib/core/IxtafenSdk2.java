/*
 * Static entry point for the core library. init stores the application context once and then sets
 * up, in order, the preferences store, the local configuration and the install record. The order
 * matters because the install record reads preferences and falls back to the channel the
 * configuration just loaded. The other static methods read from those shared objects. Privacy
 * consent is kept as a preferences flag and can also come from an optional policy library when the
 * detector finds it.
 */
package com.ixtafen.lib.core;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ixtafen.lib.core.check.Availability;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.detect.SdkDetector;
import com.ixtafen.lib.core.install.InstallRecord;
import com.ixtafen.lib.core.policy.PolicyChecker;
import com.ixtafen.lib.core.util.SharedPrefs;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK核心库
 */
public class IxtafenSdk2 {

    /**
     * 获取应用上下文
     */
    public static Context getContext() {
        return context;
    }

    private static Context context;
    public static final SdkLocalConfig localConfig = new SdkLocalConfig();
    private static final InstallRecord installRecord = new InstallRecord();
    /**
     * Set on the first init call; getAndSet makes every later or concurrent call skip setup.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Gate whose isAvailable() reports true while privacy is not yet agreed; init passes that
     * value to the install record as allowRecord.
     */
    private static Availability privacyPolicy = new PrivacyGate();

    /**
     * 标记当前设备是否在中国大陆
     */
    public static boolean isInChina() {
        return localConfig.isInChina();
    }

    /**
     * 获取SDK的本地配置
     */
    public static SdkLocalConfig getLocalConfig() {
        return localConfig;
    }

    /**
     * 当前安装版本和历史安装版本是否相同
     */
    public static boolean isSameVersion() {
        return installRecord.isSameVersion();
    }

    /**
     * 设置隐私协议是否同意
     */
    public static void setPrivacyAgreed(boolean isAgreePrivacy) {
        // Only writes the stored flag read back by isPrivacyAgreed; it does not re-run init or
        // touch the install record.
        SharedPrefs.putBoolean("is_agree_privacy", isAgreePrivacy);
    }

    /**
     * 配置config的优先模式
     */
    public static void setConfigMode(String mode) {
        localConfig.setConfigMode(mode);
    }

    @Nullable
    private static String platform = null;

    /**
     * @return 广告平台
     */
    public static String getPlatform() {
        // Computed on the first call and cached in the static field. The detector checks run in a
        // fixed priority order, the first match picks the label, and "Other" is used when none
        // match.
        if (platform == null) {
            if (SdkDetector.hasApplovinUnityAdapter()) {
                platform = "MAX";
            } else if (SdkDetector.hasUnityAdapter()) {
                platform = "AdMob";
            } else if (SdkDetector.hasAnythink()) {
                platform = "TopON";
            } else if (SdkDetector.hasHmsAds()) {
                platform = "Huawei";
            } else {
                platform = "Other";
            }
        }
        return platform;
    }

    /**
     * 初始化
     */
    public static void init(Context context) {
        if (!initialized.getAndSet(true)) {
            IxtafenLog.logSdkInfo("【核心库】初始化成功");
            IxtafenSdk2.context = context;
            SharedPrefs.init(context);
            localConfig.init(context);
            // Runs last because the install record reads preferences and the channel loaded just
            // above.
            installRecord.init(context, privacyPolicy.isAvailable());
        }
    }

    /**
     * 设置调试模式
     */
    public static void setDebug(boolean enable) {
        localConfig.setDebug(enable);
    }

    /**
     * 获取当前渠道
     */
    public static String getChannel() {
        return localConfig.getChannel();
    }

    /**
     * 是否已经同意隐私协议
     */
    public static boolean isPrivacyAgreed() {
        // With the policy library present, consent from either it or the stored flag counts;
        // otherwise only the stored flag counts, and it is false by default.
        if (SdkDetector.hasEwPolicy()) {
            return PolicyChecker.isPolicyActive() || SharedPrefs.getBoolean("is_agree_privacy", false);
        } else {
            return SharedPrefs.getBoolean("is_agree_privacy", false);
        }
    }

    /**
     * 获取安装信息记录
     */
    public static InstallRecord getInstallRecord() {
        return installRecord;
    }

    /**
     * 判断是否是调试模式
     */
    public static boolean isDebug() {
        return localConfig.isDebug();
    }

    /**
     * 获取远程配置的优先模式
     */
    public static String getConfigMode() {
        return localConfig.getConfigMode();
    }

    private static class PrivacyGate implements Availability {
        @Override
        public boolean isAvailable() {
            return !isPrivacyAgreed();
        }
    }
}
