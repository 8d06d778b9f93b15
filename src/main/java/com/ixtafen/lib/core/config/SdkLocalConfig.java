/*
 * Holds the SDK's startup settings: keys, channel, config mode and feature flags, plus nested
 * groups of plugin switches and log switches. init fills fields from a JSON asset and keeps each
 * current value when its key is absent or mistyped. It then overrides debug and the log switches
 * from a JSON copy that saveToAdmin put in preferences, or from a system property when no copy
 * exists. Finally a null or empty config mode is replaced based on the region flag. Setters return
 * this for chaining, and some also push values to the global logger or turn a plugin switch on.
 */
package com.ixtafen.lib.core.config;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.core.util.GsonHolder;
import com.ixtafen.lib.core.util.SharedPrefs;
import com.ixtafen.lib.log.IxtafenLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkLocalConfig {
    /**
     * Preferences key under which saveToAdmin writes the Gson form of this object and
     * initFromAdmin reads it back.
     */
    public static final String SHARED_KEY_ADMIN = "sdk_local_config_admin";

    @Nullable
    private String umengKey;
    @Nullable
    private String adjustKey;
    @Nullable
    private String ixtafenAppId;
    @Nullable
    private String umengPushSecret;
    @Nullable
    private String ltvAdjustToken;
    private final PluginConfig pluginConfig = new PluginConfig();
    private final LogCatSettings logCatConfig = new LogCatSettings();
    /**
     * Filled only at runtime through putCustomConfig; init never reads it from the asset.
     */
    private final Map<String, String> customConfig = new HashMap<>();
    /**
     * Defaults to "firebase". init replaces a null or empty value according to inChina, so inChina
     * true gives "umeng".
     */
    private String configMode = "firebase";
    @Nullable
    private String channel;
    /**
     * Read by isInChina and by the config-mode fallback at the end of init.
     */
    private boolean inChina = false;
    private boolean isDebug = false;
    private boolean isAutoEvent = true;
    /**
     * Returned by canInitEvent() and, with the field below, defaults to true, so each turns off
     * only when the asset or a setter says so.
     */
    private boolean canInitEvent = true;
    private boolean canInitConfig = true;
    private boolean isAutoCheckNetwork = false;

    /**
     * 通过反射读取预设属性
     *
     * @param key 预设属性的key
     * @return 属性值
     */
    @Nullable
    private static String getSystemProperty(String key) {
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection; any
            // reflection failure is printed and yields null.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            Object result = get.invoke(null, key);
            // get is static, hence the null receiver; a null result maps to null, and anything
            // else to its string form.
            return null == result ? null : result.toString();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从Shared中获取上次保存的Admin下发信息
     */
    @Nullable
    private SdkLocalConfig initFromAdmin() {
        String json = SharedPrefs.getString(SdkLocalConfig.SHARED_KEY_ADMIN, null);
        // A missing or empty saved copy means there is no admin override.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // Gson builds a whole SdkLocalConfig, but init copies only its debug flag and log
            // switches from it. Any parse failure is treated like a missing copy.
            return GsonHolder.getGson().fromJson(json, SdkLocalConfig.class);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * 从Asset中获取配置
     */
    @Nullable
    private JSONObject initFromAssets(Context context) {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            // A missing asset throws IOException, which the catch below turns into null, the same
            // as an empty file.
            inputStream = context.getAssets().open("ixtafen_sdk_init_config.json");
            if (inputStream == null) {
                return null;
            }
            outputStream = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1; a 20 KB file takes three reads of 8, 8
            // and 4 KB.
            byte[] buffer = new byte[8 * 1024];
            int readLength;
            while ((readLength = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readLength);
            }
            // ByteArrayOutputStream.toString() decodes with the platform default charset.
            String value = outputStream.toString();
            if (value.isEmpty()) {
                return null;
            } else {
                return new JSONObject(value);
            }
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            // Malformed JSON is logged and, like a missing file, leaves every field at its current
            // value.
            e.printStackTrace();
            IxtafenLog.e("解析Json配置出错", e);
            return null;
        } finally {
            // Both streams are closed on every path; close failures are only printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns defaultValue when the key is absent or getBoolean rejects the value. This lets init
     * pass the current field as the fallback and leave it unchanged. getBoolean also accepts the
     * strings "true" and "false" in any case.
     */
    private boolean optBoolean(JSONObject object, @NonNull String key, boolean defaultValue) {
        if (object.has(key)) {
            try {
                return object.getBoolean(key);
            } catch (JSONException exception) {
                exception.printStackTrace();
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    @Nullable
    private String optString(JSONObject object, @NonNull String key, @Nullable String defaultValue) {
        if (object.has(key)) {
            try {
                return object.getString(key);
            } catch (JSONException exception) {
                exception.printStackTrace();
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * @return 是否可以初始化配置
     */
    public boolean canInitConfig() {
        return canInitConfig;
    }

    /**
     * @return 是否可以初始化数据回传
     */
    public boolean canInitEvent() {
        return canInitEvent;
    }

    /**
     * @return Adjust的token
     */
    @Nullable
    public String getAdjustKey() {
        return adjustKey;
    }

    /**
     * @return 当前渠道
     */
    @Nullable
    public String getChannel() {
        return channel;
    }

    /**
     * @return 当前配置的配置模式
     */
    public String getConfigMode() {
        return configMode;
    }

    /**
     * 获取自定义配置
     *
     * @param key 配置的key
     * @return 配置的value，不存在时null
     */
    @Nullable
    public String getCustomConfig(@NonNull String key) {
        return customConfig.get(key);
    }

    /**
     * @return eyewind的appId
     */
    @Nullable
    public String getIxtafenAppId() {
        return ixtafenAppId;
    }

    public LogCatSettings getLogCatConfig() {
        return logCatConfig;
    }

    /**
     * @return 获取LTV的Adjust的Token
     */
    @Nullable
    public String getLtvAdjustToken() {
        return ltvAdjustToken;
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    @Nullable
    public String getUmengKey() {
        return umengKey;
    }

    @Nullable
    public String getUmengPushSecret() {
        return umengPushSecret;
    }

    public void init(Context context) {
        // First step: asset values applied over the field defaults and anything set before init.
        JSONObject localJson = initFromAssets(context);
        if (localJson != null) {
            umengKey = optString(localJson, "umengKey", umengKey);
            umengPushSecret = optString(localJson, "umengPushSecret", umengPushSecret);
            adjustKey = optString(localJson, "adjustKey", adjustKey);
            ixtafenAppId = optString(localJson, "ixtafenAppId", ixtafenAppId);
            ltvAdjustToken = optString(localJson, "ltvAdjustToken", ltvAdjustToken);
            configMode = optString(localJson, "configMode", configMode);
            channel = optString(localJson, "channel", channel);

            inChina = optBoolean(localJson, "inChina", inChina);
            isDebug = optBoolean(localJson, "isDebug", isDebug);
            isAutoEvent = optBoolean(localJson, "isAutoEvent", isAutoEvent);
            canInitEvent = optBoolean(localJson, "canInitEvent", canInitEvent);
            canInitConfig = optBoolean(localJson, "canInitConfig", canInitConfig);
            isAutoCheckNetwork = optBoolean(localJson, "isAutoCheckNetwork", isAutoCheckNetwork);

            // Nested objects are optional; a missing or non-object value leaves that whole group
            // as it is.
            JSONObject pluginConfigJson = localJson.optJSONObject("pluginConfig");
            if (pluginConfigJson != null) {
                pluginConfig.umeng = optBoolean(pluginConfigJson, "umeng", pluginConfig.umeng);
                pluginConfig.adjust = optBoolean(pluginConfigJson, "adjust", pluginConfig.adjust);
                pluginConfig.ars = optBoolean(pluginConfigJson, "ars", pluginConfig.ars);
                pluginConfig.billing = optBoolean(pluginConfigJson, "billing", pluginConfig.billing);
                pluginConfig.firebase = optBoolean(pluginConfigJson, "firebase", pluginConfig.firebase);
                pluginConfig.yfEvent = optBoolean(pluginConfigJson, "yfEvent", pluginConfig.yfEvent);
                pluginConfig.taichi = optBoolean(pluginConfigJson, "taichi", pluginConfig.taichi);
                pluginConfig.aro = optBoolean(pluginConfigJson, "aro", pluginConfig.aro);
            }
            JSONObject logCatConfigJson = localJson.optJSONObject("logCatConfig");
            if (logCatConfigJson != null) {
                logCatConfig.adLog = optBoolean(logCatConfigJson, "adLog", logCatConfig.adLog);
                logCatConfig.configLog = optBoolean(logCatConfigJson, "configLog", logCatConfig.configLog);
                logCatConfig.billingLog = optBoolean(logCatConfigJson, "billingLog", logCatConfig.billingLog);
                logCatConfig.eventLog = optBoolean(logCatConfigJson, "eventLog", logCatConfig.eventLog);
                logCatConfig.libLog = optBoolean(logCatConfigJson, "libLog", logCatConfig.libLog);
                logCatConfig.sdkLog = optBoolean(logCatConfigJson, "sdkLog", logCatConfig.sdkLog);
            }
        }
        // 从admin配置中再读一次
        SdkLocalConfig adminConfig = initFromAdmin();
        // A saved admin copy wins over the system property. Debug and all six log switches are
        // taken from it and pushed to the global logger through the setters, while the other asset
        // values stay.
        if (adminConfig != null) {
            setDebug(adminConfig.isDebug);
            logCatConfig.setAdLog(adminConfig.logCatConfig.isAdLogEnabled());
            logCatConfig.setBillingLog(adminConfig.logCatConfig.isBillingLogEnabled());
            logCatConfig.setSdkLog(adminConfig.logCatConfig.isSdkLogEnabled());
            logCatConfig.setEventLog(adminConfig.logCatConfig.isEventLogEnabled());
            logCatConfig.setConfigLog(adminConfig.logCatConfig.isConfigLogEnabled());
            logCatConfig.setLibLog(adminConfig.logCatConfig.isLibLogEnabled());
        } else {
            // 从预设属性中获取是否是调试模式
            try {
                // Consulted only when no admin copy exists. A non-empty value goes through
                // Boolean.parseBoolean, so anything other than "true" in any case turns debug off.
                String isDebugString = getSystemProperty("debug.ixtafen.sdk.debug");
                if (isDebugString != null && !isDebugString.isEmpty()) {
                    setDebug(Boolean.parseBoolean(isDebugString));
                }
            } catch (Exception e) {
                IxtafenLog.e("解析SystemProperty失败", e);
            }
        }
        // Runs after both override steps, so only a null or empty mode from the asset or a setter
        // triggers the region-based choice.
        if (configMode == null || configMode.isEmpty()) {
            if (isInChina()) {
                configMode = "umeng";
            } else {
                configMode = "firebase";
            }
        }
    }

    /**
     * @return 配置是是否支持自动检查网络
     */
    public boolean isAutoCheckNetwork() {
        return isAutoCheckNetwork;
    }

    /**
     * @return 自动打点使能状态
     */
    public boolean isAutoEvent() {
        return isAutoEvent;
    }

    /**
     * @return 是否是调试模式
     */
    public boolean isDebug() {
        return isDebug;
    }

    /**
     * 获取是否国内用户标记
     */
    public boolean isInChina() {
        return inChina;
    }

    /**
     * 赋值一个自定义配置的值
     */
    public SdkLocalConfig putCustomConfig(@NonNull String key, @NonNull String value) {
        // A later put with the same key replaces the earlier value.
        customConfig.put(key, value);
        return this;
    }

    /**
     * 运行时保存本次SDK配置，用于Admin使用
     */
    public void saveToAdmin() {
        IxtafenLog.i("【debug】saveToAdmin");
        // Serializes this whole object with Gson, including the nested groups and the custom map,
        // for the next init to read back through initFromAdmin.
        SharedPrefs.putString(SdkLocalConfig.SHARED_KEY_ADMIN, GsonHolder.getGson().toJson(this));
    }

    /**
     * 设置Adjust的token
     */
    public SdkLocalConfig setAdjustKey(@Nullable String adjustKey) {
        this.adjustKey = adjustKey;
        // A non-empty key also turns the matching plugin switch on. A null or empty key leaves
        // that switch as it was and never turns it off.
        if (adjustKey != null && !adjustKey.isEmpty()) {
            pluginConfig.setAdjust(true);
        }
        return this;
    }

    /**
     * 设置自动数据打点使能
     */
    public SdkLocalConfig setAutoEvent(boolean isAutoEvent) {
        this.isAutoEvent = isAutoEvent;
        return this;
    }

    /**
     * 设置当前渠道
     */
    public SdkLocalConfig setChannel(@Nullable String channel) {
        this.channel = channel;
        return this;
    }

    /**
     * A mode set before init can be replaced by the asset's configMode key when init runs.
     */
    public SdkLocalConfig setConfigMode(@NonNull String configMode) {
        this.configMode = configMode;
        return this;
    }

    /**
     * 设置调试模式
     */
    public SdkLocalConfig setDebug(boolean enable) {
        isDebug = enable;
        // Also flips the global logger's debug switch, so the change takes effect for logging
        // immediately.
        IxtafenLog.setDebug(enable);
        return this;
    }

    public SdkLocalConfig setIxtafenAppId(@Nullable String ixtafenAppId) {
        this.ixtafenAppId = ixtafenAppId;
        return this;
    }

    /**
     * 设置是否国内用户使能
     *
     * @param inChina true for user in China
     */
    public SdkLocalConfig setInChina(boolean inChina) {
        this.inChina = inChina;
        return this;
    }

    public SdkLocalConfig setIsAutoCheckNetwork(boolean isAutoCheckNetwork) {
        this.isAutoCheckNetwork = isAutoCheckNetwork;
        return this;
    }

    /**
     * 设置获取LTV的Adjust的Token
     */
    public SdkLocalConfig setLtvAdjustToken(@Nullable String ltvAdjustToken) {
        this.ltvAdjustToken = ltvAdjustToken;
        return this;
    }

    /**
     * 设置友盟的key
     */
    public SdkLocalConfig setUmengKey(@Nullable String umengKey) {
        this.umengKey = umengKey;
        // Same rule as setAdjustKey: a non-empty key only ever turns the plugin switch on.
        if (umengKey != null && !umengKey.isEmpty()) {
            pluginConfig.setUmeng(true);
        }
        return this;
    }

    /**
     * 设置友盟push的secret
     */
    public SdkLocalConfig setUmengPushSecret(@Nullable String umengPushSecret) {
        this.umengPushSecret = umengPushSecret;
        return this;
    }

    /**
     * 设置是否可以初始化配置
     */
    public SdkLocalConfig canInitConfig(boolean canInitConfig) {
        this.canInitConfig = canInitConfig;
        return this;
    }

    /**
     * 设置是否可以初始化周边EventSDK
     */
    public SdkLocalConfig canInitEvent(boolean canInitEvent) {
        this.canInitEvent = canInitEvent;
        return this;
    }

    /**
     * Each setter mirrors its value to the matching global IxtafenLog switch; direct field writes
     * during asset parsing do not.
     */
    public static class LogCatSettings {
        /**
         * Every log switch starts on; the asset or the admin copy can turn them off during init.
         */
        private boolean adLog = true;
        private boolean billingLog = true;
        private boolean sdkLog = true;
        private boolean eventLog = true;
        private boolean libLog = true;
        private boolean configLog = true;

        public boolean isAdLogEnabled() {
            return adLog;
        }

        public boolean isBillingLogEnabled() {
            return billingLog;
        }

        public boolean isSdkLogEnabled() {
            return sdkLog;
        }

        public LogCatSettings setAdLog(boolean adLog) {
            this.adLog = adLog;
            IxtafenLog.setAdLog(adLog);
            return this;
        }

        public LogCatSettings setBillingLog(boolean billingLog) {
            this.billingLog = billingLog;
            IxtafenLog.setBillingLog(billingLog);
            return this;
        }

        public LogCatSettings setConfigLog(boolean configLog) {
            this.configLog = configLog;
            IxtafenLog.setConfigLog(configLog);
            return this;
        }

        public LogCatSettings setEventLog(boolean eventLog) {
            this.eventLog = eventLog;
            IxtafenLog.setEventLog(eventLog);
            return this;
        }

        public boolean isConfigLogEnabled() {
            return configLog;
        }

        public LogCatSettings setLibLog(boolean libLog) {
            this.libLog = libLog;
            IxtafenLog.setLibLog(libLog);
            return this;
        }

        public boolean isEventLogEnabled() {
            return eventLog;
        }

        public LogCatSettings setSdkLog(boolean sdkLog) {
            this.sdkLog = sdkLog;
            IxtafenLog.setSdkLog(sdkLog);
            return this;
        }

        public boolean isLibLogEnabled() {
            return libLog;
        }
    }

    /**
     * Feature switches read from the asset's pluginConfig object. Six start off and taichi and aro
     * start on; setUmengKey and setAdjustKey can also switch their entries on.
     */
    public static class PluginConfig {
        private boolean umeng = false;
        private boolean adjust = false;
        private boolean ars = false;
        private boolean billing = false;
        private boolean firebase = false;
        private boolean yfEvent = false;
        private boolean taichi = true;
        private boolean aro = true;

        public boolean isAro() {
            return aro;
        }

        public PluginConfig setTaichi(boolean taichi) {
            this.taichi = taichi;
            return this;
        }

        public boolean isBilling() {
            return billing;
        }

        public PluginConfig setUmeng(boolean umeng) {
            this.umeng = umeng;
            return this;
        }

        public PluginConfig setAdjust(boolean adjust) {
            this.adjust = adjust;
            return this;
        }

        public boolean isFirebase() {
            return firebase;
        }

        public boolean isArs() {
            return ars;
        }

        public PluginConfig setAro(boolean aro) {
            this.aro = aro;
            return this;
        }

        public boolean isYfEvent() {
            return yfEvent;
        }

        public PluginConfig setArs(boolean ars) {
            this.ars = ars;
            return this;
        }

        public boolean isAdjust() {
            return adjust;
        }

        public boolean isTaichi() {
            return taichi;
        }

        public PluginConfig setBilling(boolean billing) {
            this.billing = billing;
            return this;
        }

        public PluginConfig setFirebase(boolean firebase) {
            this.firebase = firebase;
            return this;
        }

        public PluginConfig setYfEvent(boolean yfEvent) {
            this.yfEvent = yfEvent;
            return this;
        }

        public boolean isUmeng() {
            return umeng;
        }
    }
}
