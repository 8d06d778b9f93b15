/*
 * Reads online configuration values and sets up the config sources and console hooks. init runs
 * once: it starts the SDK core, each remote source that is detected, and ABTest, then registers a
 * console status provider, plugins and a log switch. Every typed getter goes through getString and
 * fetchConfig, which read from ABTest once it is initialised and otherwise resolve the key through
 * ConfigResolver by config mode. Each read is logged with a label for the current mode and, in
 * debug mode, recorded in the shared reporter cache. Remote source callbacks all go to one relay
 * that forwards them to the static listener.
 */
package com.ixtafen.lib.config;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.config.cache.ConfigCache;
import com.ixtafen.lib.config.remote.FirebaseConfig;
import com.ixtafen.lib.config.remote.HuaweiConfig;
import com.ixtafen.lib.config.remote.UmengConfig;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.detect.SdkDetector;
import com.ixtafen.lib.core.util.ReflectUtils;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 在线配置的入口。
 * 配置来源由配置模式决定：遍历、奇讯、友盟、Firebase或Huawei。
 */
public class ConfigManager {

    /**
     * 调试模式下记录读取过的配置值。
     */
    private static final ConfigCache reporter = new ConfigCache();
    @NonNull
    public static ConfigCache getReporter() {
        return reporter;
    }

    private static final Map<String, String> overrides = new HashMap<>();
    public static Map<String, String> getOverrides() {
        return overrides;
    }

    /**
     * 确保只初始化一次。
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * 远程配置回调的外部监听器。
     */
    @Nullable
    private static ConfigSwitchListener listener;
    /**
     * 用于转发监听器的回调。
     */
    @Nullable
    private static final ConfigSwitchListener switchRelay = new SwitchRelay();

    /**
     * 初始化逻辑。
     */
    public static void init(Context context, boolean isSameVersion) {
        // getAndSet makes only the first call do the setup; every later call returns here at once,
        // whatever context or version flag it passes.
        if (initialized.getAndSet(true)) return;

        // Must run before the steps below, which read local config, debug state and config mode
        // from IxtafenSdk2.
        IxtafenSdk2.init(context);

        // 初始化远程配置。
        SdkLocalConfig localConfig = IxtafenSdk2.getLocalConfig();
        // Umeng needs both canInitConfig on the local config and a detected Umeng remote config,
        // while Firebase and Huawei below need only their SDK to be detected.
        if (localConfig.canInitConfig() && SdkDetector.hasUmengRemoteConfig()) {
            UmengConfig.init(switchRelay);
        }
        if (SdkDetector.hasRemoteConfigAndPolicy()) {
            FirebaseConfig.init(IxtafenSdk2.isDebug(), switchRelay);
        }
        if (SdkDetector.hasAgConnectConfig()) {
            HuaweiConfig.fetchConfig(IxtafenSdk2.isDebug(), switchRelay);
        }
        // The ABTest setup takes the version flag, which decides whether this version is recorded
        // as the first.
        IxtafenABTest.init(context, isSameVersion);

        // 添加服务提供者。
        IxtafenConsole.registerService("config", new ConfigServiceStatusProvider());
        // 添加控制台插件。
        Class<?> ixtafenConfigClass = ReflectUtils.loadClass("com.ixtafen.lib.ui.config.IIxtafenConfigActivity");
        // The console activities are looked up by class name, so each plugin is registered only
        // when its class is present at runtime; a null class skips it.
        if (ixtafenConfigClass != null) {
            IxtafenConsole.registerPlugin("在线配置", R.drawable.ixtafen_config_plugin_icon, ixtafenConfigClass);
        }
        // 添加ABTest控制台插件。
        Class<?> abTestClass = ReflectUtils.loadClass("com.ixtafen.lib.ui.config.IABTestActivity");
        if (abTestClass != null) {
            IxtafenConsole.registerPlugin("ABTest", 0, abTestClass);
        }
        // The log switch keeps two copies in step: onChange sets the live log flag and also writes
        // it into the local config and saves it, while onGet reads the saved config value.
        IxtafenConsole.registerSwitch("在线配置日志", new SwitchCallback() {

            @Override
            public void onChange(boolean newValue) {
                IxtafenLog.setConfigLog(newValue);
                SdkLocalConfig config = IxtafenSdk2.getLocalConfig();
                config.getLogCatConfig().setConfigLog(newValue);
                config.saveToAdmin();
            }

            @Override
            public boolean onGet() {
                return IxtafenSdk2.getLocalConfig().getLogCatConfig().isConfigLogEnabled();
            }
        });
    }

    /**
     * 读取配置：ABTest已初始化时从ABTest读取，否则按配置模式从各平台解析。
     * 密码项在日志和记录中以星号代替。
     * @param key 需要获取的key。
     * @param defaultValue 默认值。
     * @return 返回最终的结果。
     */
    private static String fetchConfig(@NonNull String key, @Nullable String defaultValue) {
        String result;
        // Once ABTest is initialised the value comes from ABTest alone, after its config has been
        // loaded; the platform resolver is used only before that.
        if (IxtafenABTest.isInit()) {
            loadAbTestConfig();
            result = IxtafenABTest.getString(key, defaultValue);
        } else {
            result = ConfigResolver.resolve(key, defaultValue);
        }
        // For the console password key the value is masked with eleven asterisks in both the log
        // and the debug record, but a null stays null so the record still shows whether a value
        // exists; the caller still gets the real value.
        if(!key.equals("IxtafenConsolePassword")){
            IxtafenLog.logConfig(getSourceLabel(), key + "=====>" + result);
            reportConfig(key, defaultValue, result);
        } else {
            IxtafenLog.logConfig(getSourceLabel(), key + "=====>" + (result == null ? null : "***********"));
            reportConfig(key, defaultValue, result == null ? null : "***********");
        }
        return result;
    }

    private static void loadAbTestConfig() {
        // The ABTest setup is read as the config key ABTest through the platform resolver; because
        // this runs only while initConfig has not reported success, a failed load is tried again
        // on the next config read.
        if (!IxtafenABTest.isInitConfigSuccess()) {
            String configLog = ConfigResolver.resolve("ABTest", null);
            IxtafenABTest.initConfig(configLog);
            reportConfig("ABTest", null, configLog);
        }
    }

    private static void reportConfig(
        @NonNull String key,
        @Nullable String defaultValue,
        @Nullable String result
    ) {
        // Values are recorded only when the SDK is in debug mode; otherwise nothing is kept.
        if (IxtafenSdk2.isDebug()) {
            reporter.put(key, result);
        }
    }

    /**
     * 用于对外解析的API，所有解析为对应的数据皆为{@link #fetchConfig(String, String)}的返回值。
     */
    public static int getInt(@NonNull String key, int defaultValue) {
        // The default travels as its string form, so a key with no value comes back as that string
        // and parses to the default, e.g. 5 becomes "5" and then 5; a null or empty result, or
        // text such as "abc" that fails to parse, also yields the default after the stack trace is
        // printed.
        String result = getString(key, "" + defaultValue);
        if (result == null || result.isEmpty()) return defaultValue;
        try {
            return Integer.parseInt(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static float getFloat(@NonNull String key, float defaultValue) {
        String result = getString(key, "" + defaultValue);
        if (result == null || result.isEmpty()) return defaultValue;
        try {
            return Float.parseFloat(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * 对外API，获取最终的配置参数。
     * @return key对应的最终value。
     */
    @Nullable
    public static String getString(@NonNull String key, @Nullable String defaultValue) {
        String result = fetchConfig(key, defaultValue);
        return result;
    }

    public static long getLong(@NonNull String key, long defaultValue) {
        String result = getString(key, "" + defaultValue);
        if (result == null || result.isEmpty()) return defaultValue;
        try {
            return Long.parseLong(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static boolean getBoolean(@NonNull String key, boolean defaultValue) {
        String result = getString(key, "" + defaultValue);
        if (result == null || result.isEmpty()) return defaultValue;
        try {
            // Boolean.parseBoolean does not throw: only "true" in any letter case gives true, so a
            // value like "1" or "yes" returns false rather than the default.
            return Boolean.parseBoolean(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Reports the config service to the console: the name is fixed, while content, state and tip
     * depend on the config mode and on which source SDKs are detected.
     */
    private static class ConfigServiceStatusProvider implements ServiceImp {

        @NonNull
        @Override
        public ServiceStatus onGetStatus() {
            ServiceStatus result = new ServiceStatus();
            String mode = IxtafenSdk2.getConfigMode();
            result.setName("在线配置");
            // In the traversal mode state 0 is set only when none of Ralvodex, Umeng and Firebase
            // is detected; Huawei detection is not part of this check.
            if (Objects.equals(mode, "foreach")) {
                result.setContent("自动(奇讯|友盟|Firebase|Huawei)");
                if (!SdkDetector.hasRalvodex() && !SdkDetector.hasUmengRemoteConfig() &&
                        !SdkDetector.hasRemoteConfigAndPolicy()) {
                    result.setState(0);
                } else {
                    result.setState(1);
                }
            } else if (Objects.equals(mode, "qixun")) {
                result.setContent("奇讯");
                if (SdkDetector.hasRalvodex()) {
                    result.setState(1);
                } else {
                    result.setState(2);
                    result.setTip("未接入奇讯，请检查");
                }
            } else if (Objects.equals(mode, "umeng")) {
                result.setContent("友盟");
                if (SdkDetector.hasUmengRemoteConfig()) {
                    result.setState(1);
                } else {
                    result.setState(2);
                    result.setTip("未接入友盟在线参数，请检查");
                }
            } else if (Objects.equals(mode, "firebase")) {
                result.setContent("Firebase");
                if (SdkDetector.hasRemoteConfigAndPolicy()) {
                    result.setState(1);
                } else {
                    result.setState(2);
                    result.setTip("未接入Firebase在线参数，请检查");
                }
            } else if (Objects.equals(mode, "huawei")) {
                result.setContent("Huawei");
                if (SdkDetector.hasAgConnectConfig()) {
                    result.setState(1);
                } else {
                    result.setState(2);
                    result.setTip("未接入Huawei在线参数，请检查");
                }
            }
            // A mode not matched above leaves only the name set on the returned status.
            return result;
        }

    }

    /**
     * Maps the config mode to the label used in config log lines; qixun and any mode not matched
     * above get the 奇讯 label.
     */
    private static String getSourceLabel() {
        String source;
        String platform = IxtafenSdk2.getConfigMode();
        if (Objects.equals(platform, "foreach")) {
            source = "遍历";
        } else if (Objects.equals(platform, "firebase")) {
            source = "Firebase";
        } else if (Objects.equals(platform, "umeng")) {
            source = "友盟";
        } else if(platform.equals("huawei")) {
            source = "华为";
        }else {
            source = "奇讯";
        }
        return source;
    }

    /**
     * 远程配置回调的监听器。
     */
    public interface ConfigSwitchListener {
        void onValueChanged(boolean newValue);
    }

    /**
     * 转发远程配置回调的监听器。
     */
    public static class SwitchRelay implements ConfigSwitchListener {

        @Override
        public void onValueChanged(boolean newValue) {
            // The static listener is read at callback time, so whichever listener is held when a
            // source reports receives the value; with none held, the value is dropped.
            if (listener != null) listener.onValueChanged(newValue);
        }
    }
}
