/*
 * Keeps a static, process-wide record of which plan this user got in each A/B experiment, persists
 * it as JSON through PrefsConfigCache, and answers parameter reads from it. init must run first:
 * it records the first and current app versions and loads the test, admin and parameter histories.
 * addTest, called directly or for each entry of an online config by initConfig, registers a test,
 * checks eligibility, draws a random plan, reports it and notifies listeners. getString and the
 * typed getters resolve a key in a fixed order: admin values, per-key cache, fixed values, stored
 * entries, plan 0 of registered tests, and finally ConfigResolver. The maps are shared static
 * state; only the listener list is always accessed under its own lock.
 */
package com.ixtafen.lib.config;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.config.abtest.config.ABConfig;
import com.ixtafen.lib.config.abtest.config.ABFixed;
import com.ixtafen.lib.config.abtest.config.ABTestConfig;
import com.ixtafen.lib.config.abtest.info.ABValueInfo;
import com.ixtafen.lib.config.abtest.info.ABValueInfoOld;
import com.ixtafen.lib.config.abtest.info.AppInfo;
import com.ixtafen.lib.config.callback.ABValueCallback;
import com.ixtafen.lib.event.EventManager;
import com.ixtafen.lib.log.IxtafenLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ABTest静态类
 */
public class IxtafenABTest {
    /**
     * Application context saved by init and passed to event reporting; it stays null until init
     * has run.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * App版本信息
     */
    private static final AppInfo appInfo = new AppInfo();
    /**
     * 普通ABTest历史
     */
    private static final Map<String, ABValueInfo> testInfos = new HashMap<>();
    /**
     * 参数历史
     */
    private static final Map<String, String> parameterHistory = new HashMap<>();
    /**
     * 默认值
     */
    private static final Map<String, String> defaultParameters = new HashMap<>();
    /**
     * 管理员配置
     */
    private static final Map<String, ABValueInfo> adminTestInfos = new HashMap<>();
    /**
     * 监听者列表
     */
    private static final List<ABValueCallback> listeners = new ArrayList<>();
    /**
     * 配置
     */
    private static final ABTestConfig testConfig = new ABTestConfig();
    /**
     * One Gson instance serves every history write to PrefsConfigCache, parsing of the online
     * config and the getFormJson readers.
     */
    private static final Gson gson = new Gson();
    /**
     * Set only at the end of initConfig(ABTestConfig); the string overload checks it, so only the
     * first online config string that is applied takes effect.
     */
    private static boolean configLoaded = false;

    /**
     * Set by init through getAndSet, so only the first caller runs the setup; isInit and addTest
     * read it.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Plan positions 0 to 15 map to these letters; getPlanLetter turns larger positions into
     * numbers instead.
     */
    private static final String[] planLetters = new String[]{
            "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P"
    };

    /**
     * Removing before adding keeps a listener from being registered twice and moves a re-added
     * listener to the end, so it is notified last.
     */
    public static void addOnABTestListener(@Nullable ABValueCallback listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            listeners.add(listener);
        }
    }

    /**
     * Returns true only when the user is newly enrolled. A config that passes check() and has a
     * new name is registered in abList even when a later gate rejects it, so its plan 0 can still
     * supply defaults and its events can still be tagged once an entry exists.
     */
    public static boolean addTest(ABConfig config) {
        if (!isInit()) {
            logError("请先调用初始化方法");
            return false;
        }

        if (config == null) {
            return false;
        }

        if (!config.check()) {
            return false;
        }

        // Names are unique: the first registered config with a name wins and later ones are
        // ignored entirely.
        if (testConfig.findTest(config.name) != null) {
            return false;
        }
        testConfig.abList.add(config);


        if (!isInit()) {
            return false;
        }
        // 已有固定配置，不生效实验配置
        if (getFixedInfo(config.name) != null) {
            return false;
        }

        // 已有实验信息
        if (getTestInfo(config.name) != null) {
            return false;
        }

        // 实验当前最大数量
        if (countValidTests() >= testConfig.maxABSize) {
            return false;
        }

        // 版本号匹配
        if (!isVersionMatch(config)) {
            return false;
        }

        // 该方案参数都不唯一，可能其它场景同时在测试
        if (!isParameterUnique(config)) {
            return false;
        }

        // The draw is persisted to the v3 history inside createTestInfo before anything is
        // reported.
        ABValueInfo testInfo = createTestInfo(config);
        // Only keys absent from the per-key cache are filled, so a value read earlier in this
        // process keeps being returned.
        cacheDefaultParameters(testInfo);

        // Position 1 gives "B"; this letter appears in the event, the log and the user property.
        String planName = getPlanLetter(testInfo.position);

        Map<String, Object> bundle = new HashMap<>();
        // Counts enrollments per plan as "用户数_<letter>"; init reports "启动数_<letter>" on each start
        // for the same test.
        bundle.put(config.name, "用户数_" + planName);
        reportEvent("ABTest", bundle);
        logInfo("参与了测试【" + config.name + "】【" + planName + "】方案\n" + testInfo.toParameterString());

        // Each new enrollment overwrites the single "abtest" user property, so it holds the most
        // recent test, as in "ui_B".
        EventManager.setUserProperty("abtest", getPlanFullName(config.name));

        // Listeners are called outside the lock on a copy of the list, so a listener may add or
        // remove a listener during this loop.
        List<ABValueCallback> listenersCopy;
        synchronized (listeners) {
            listenersCopy = new ArrayList<>(listeners);
        }
        for (ABValueCallback listener : listenersCopy) {
            listener.onValue(testInfo);
        }
        return true;
    }

    /**
     * Returns the first admin entry holding the key; HashMap order is unspecified, so if two admin
     * entries share a key either may answer.
     */
    private static ABValueInfo findAdminInfoByParameter(String parameter) {
        for (String key : adminTestInfos.keySet()) {
            ABValueInfo testInfo = adminTestInfos.get(key);
            if (testInfo == null || testInfo.parameterMap.isEmpty()) {
                continue;
            }
            if (testInfo.parameterMap.containsKey(parameter)) {
                return testInfo;
            }
        }
        return null;
    }

    /**
     * 可以测试
     */
    public static boolean canTest(String name) {
        // Only a stored entry whose isValid() is true counts; fixed and default entries stored
        // here are built with isValid false.
        ABValueInfo testInfo = getTestInfo(name);
        return testInfo != null && testInfo.isValid();
    }


    /**
     * Uses the context saved by init, so events sent before init carry a null context.
     */
    private static void reportEvent(String event, Map<String, Object> values) {
        EventManager.logUmengEvent(appContext, event, values);
    }


    /**
     * Formats the current instant as yyyy-MM-dd in the Asia/Hong_Kong zone (UTC+8) whatever the
     * device zone, so 23:30 UTC is already the next day's date.
     */
    private static String getTodayDate() {
        Date date = new Date();
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
        TimeZone GMT8 = TimeZone.getTimeZone("Asia/Hong_Kong");    //设置时区
        sdf.setTimeZone(GMT8);
        // The pattern replaces the MEDIUM style the instance was created with; only the English
        // locale and the zone carry over.
        sdf.applyPattern("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * 返回固定数值配置，不轮询测试，不影响测试人数
     */
    @Nullable
    private static ABValueInfo getFixedInfo(String name) {
        // A fixed entry with an empty map counts as absent. Any non-null result makes addTest skip
        // enrollment for this name.
        ABFixed fixed = testConfig.getFixed(name);
        if (fixed == null || fixed.parameterMap.isEmpty()) {
            return null;
        }

        // For a new-users-only fixed entry an existing stored entry takes precedence; this branch
        // does not check isNewUser, unlike findFixedInfoByParameter.
        if (fixed.isOnlyNew) {
            ABValueInfo testInfo = getTestInfo(name);
            if (testInfo != null) {
                return testInfo;
            }
        }

        ABValueInfo fixedInfo = new ABValueInfo(name, fixed.desc);
        fixedInfo.position = -1;
        fixedInfo.isValid = false;
        // The fixed entry's map is shared rather than copied, so later edits to either are seen by
        // both.
        fixedInfo.parameterMap = fixed.parameterMap;

        return fixedInfo;
    }

    /**
     * 返回固定数值配置，不轮询测试，不影响测试人数
     */
    @Nullable
    private static ABValueInfo findFixedInfoByParameter(String parameter) {
        // Returns the first fixed entry in HashMap order whose map contains the key.
        for (String key : testConfig.fixed.keySet()) {
            ABFixed fixed = testConfig.fixed.get(key);

            // A fixed entry that is null or empty is skipped, and the entries after it are still
            // checked.
            if (fixed == null || fixed.parameterMap.isEmpty()) {
                continue;
            }

            // 不是新用户
            if (fixed.isOnlyNew && !isNewUser()) {
                continue;
            }

            if (fixed.parameterMap.containsKey(parameter)) {
                // The result is named after the fixed entry's key, not the parameter;
                // getParameterValue then stores it under that name in the test history.
                ABValueInfo fixedInfo = new ABValueInfo(key, fixed.desc);
                fixedInfo.position = -1;
                fixedInfo.isValid = false;
                fixedInfo.parameterMap = fixed.parameterMap;
                return fixedInfo;
            }
        }
        return null;
    }

    /**
     * Returns the stored entry if one exists; otherwise builds a one-parameter test whose plans
     * are the given values under the key name, draws one, and stores it as not valid. With values
     * ["x","y"] the plans are {name:x} and {name:y}. The list must not be empty: size 0 gives
     * position 0 and config.data.get(0) throws IndexOutOfBoundsException.
     */
    public static ABValueInfo createInvalidABTest(String name, List<String> values) {
        ABValueInfo testInfo = getTestInfo(name);
        if (testInfo == null) {
            ABConfig config = new ABConfig();
            config.name = name;
            List<Map<String, String>> data = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                Map<String, String> map = new HashMap<>();
                map.put(name, values.get(i));
                data.add(map);
            }
            config.data = data;

            testInfo = createTestInfo(config);
            // createTestInfo already saved the entry with isValid true, so the history is written
            // again to persist the false flag.
            testInfo.isValid = false;
            PrefsConfigCache.putString("ab_test_ab_history_v3", gson.toJson(testInfos));
            return testInfo;
        }
        return testInfo;
    }

    /**
     * First value wins for each key and null values are skipped; later sources never replace a
     * cached value here.
     */
    private static void cacheDefaultParameters(ABValueInfo testInfo) {
        for (String key : testInfo.parameterMap.keySet()) {
            String value = testInfo.parameterMap.get(key);
            if (value != null && !defaultParameters.containsKey(key)) {
                defaultParameters.put(key, value);
            }
        }
    }

    @NonNull
    private static ABValueInfo createTestInfo(ABConfig config) {
        // Math.random() is in [0,1), so position is in 0..size-1 with equal odds; with 3 plans and
        // 0.7 the result is 2, plan "C".
        int size = config.data.size();
        int position = (int) (Math.random() * size);
        ABValueInfo testInfo = new ABValueInfo(config.name, config.desc);
        testInfo.position = position;
        testInfo.isValid = true;

        // Null or empty values are not copied, so that key is missing from the entry and a read
        // falls through to later sources.
        Map<String, String> map = config.data.get(position);
        for (String key : map.keySet()) {
            String value = map.get(key);
            if (value != null && !value.isEmpty()) {
                testInfo.parameterMap.put(key, value);
            }
        }

        // Replaces any earlier entry for the name and rewrites the whole map to the v3 key.
        testInfos.put(config.name, testInfo);
        PrefsConfigCache.putString("ab_test_ab_history_v3", gson.toJson(testInfos));
        return testInfo;
    }


    /**
     * For each registered test the user is validly in, adds key_AB_<test> = value_<letter> for
     * every original non-null entry; {"data":"open"} with test "ui" on plan B gains
     * "data_AB_ui":"open_B". The keys are copied up front, so added keys are not expanded for
     * later tests either.
     */
    private static void appendABParameters(Map<String, Object> map) {
        // 复制原有的键，避免遍历时修改map
        List<String> keys = new ArrayList<>(map.keySet());
        for (ABConfig config : testConfig.abList) {
            if (config == null) {
                continue;
            }
            for (String key : keys) {
                Object value = map.get(key);
                if (value == null) {
                    continue;
                }

                ABValueInfo testInfo = getTestInfo(config.name);
                if (testInfo == null || !testInfo.isValid()) {
                    continue;
                }

                String planLetter = getPlanName(testInfo.name);
                map.put(key + "_AB_" + testInfo.name, value + "_" + planLetter);
            }
        }
    }

    /**
     * 上报统计值
     */
    public static void event(String event, Map<String, Object> values) {
        // Only events named in listenEvent get the extra keys; the caller's map is modified in
        // place before it is reported.
        if (testConfig.listenEvent != null && testConfig.listenEvent.contains(event)) {
            appendABParameters(values);
        }
        reportEvent(event, values);
    }

    @Nullable
    private static ABValueInfo findDefaultInfoByParameter(String parameter) {
        // Finds the first registered test the user is not validly in whose plan 0 contains the
        // key; plan 0 serves as the default plan.
        for (ABConfig config : testConfig.abList) {
            if (config == null) {
                continue;
            }
            // Tests the user is validly in are answered earlier through their stored entries.
            if (canTest(config.name)) {
                continue;
            }

            if (config.data == null || config.data.size() <= 0) {
                continue;
            }

            Map<String, String> dataMap = config.data.get(0);
            if (!dataMap.containsKey(parameter)) {
                continue;
            }

            // A previously resolved value for this key is written into the config's own plan-0
            // map, so it also wins over the configured default from now on.
            if (parameterHistory.containsKey(parameter)) {
                // 恢复缓存历史参数默认值
                String historyValue = parameterHistory.get(parameter);
                dataMap.put(parameter, historyValue);
            }

            ABValueInfo testInfo = new ABValueInfo(config.name, config.desc);
            testInfo.position = -1;
            testInfo.isValid = false;
            // The plan-0 map is shared with the config, not copied.
            testInfo.parameterMap = dataMap;
            return testInfo;
        }
        return null;
    }


    /**
     * The fixed value only affects later reads: keys already in the per-key cache keep their value
     * because that cache is consulted before fixed entries.
     */
    public static void fixValue(@NonNull String name, @NonNull ABFixed abFixed) {
        testConfig.fixed.put(name, abFixed);
    }

    /**
     * Returns false if any key in any plan is already answered by a fixed entry for this user, by
     * a stored entry, or was earlier resolved through ConfigResolver. For example, if "color" was
     * read before the config arrived, a test with plan {color: red} is not joined.
     */
    private static boolean isParameterUnique(ABConfig config) {
        if (config.data == null) {
            return false;
        }

        boolean isSameParameterTest = false;
        for (Map<String, String> dataMap : config.data) {
            for (String parameter : dataMap.keySet()) {

                if (findFixedInfoByParameter(parameter) != null) {
                    isSameParameterTest = true;
                    continue;
                }

                if (findTestInfoByParameter(parameter) != null) {
                    isSameParameterTest = true;
                    continue;
                }

                if (parameterHistory.containsKey(parameter)) {
                    isSameParameterTest = true;
                }
            }
        }
        return !isSameParameterTest;
    }

    /**
     * The list is a new copy, but its entries are the live objects held in the history.
     */
    public static List<ABValueInfo> getAllTest() {
        return new ArrayList<>(testInfos.values());
    }

    @NonNull
    public static AppInfo getAppInfo() {
        // Returns the shared instance, so fields changed by init or setChannel are visible to
        // every holder.
        return appInfo;
    }

    /**
     * The default goes in as text so the final fallback can return it; parseBoolean does not throw
     * and yields false for anything but "true" ignoring case, while a value stored as null falls
     * back to defaultValue.
     */
    public static boolean getBoolean(@NonNull String parameterKey, boolean defaultValue) {
        String value = getString(parameterKey, String.valueOf(defaultValue));
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }

        try {
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * A value that is not a float, such as "abc", throws NumberFormatException, which is caught
     * and turns into defaultValue.
     */
    public static float getFloat(@NonNull String parameterKey, float defaultValue) {
        String value = getString(parameterKey, String.valueOf(defaultValue));
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }

        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    @Nullable
    public static <T> T getFormJson(@NonNull String parameterKey, Class<T> tClass) {
        String value = getString(parameterKey, null);
        if (value == null || value.isEmpty()) {
            return null;
        }

        try {
            return gson.fromJson(value, tClass);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A value such as "1.5" fails Integer.parseInt, so defaultValue is returned.
     */
    public static int getInt(@NonNull String parameterKey, int defaultValue) {
        String value = getString(parameterKey, String.valueOf(defaultValue));
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * Parse failures are caught and return defaultValue, as in getInt.
     */
    public static long getLong(@NonNull String parameterKey, long defaultValue) {
        String value = getString(parameterKey, String.valueOf(defaultValue));
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }

        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * xxxx_A方案
     */
    public static String getPlanFullName(String name) {
        // A missing or not-valid entry yields the same "_A" suffix as plan 0; position 2 for "ui"
        // gives "ui_C".
        ABValueInfo testInfo = getTestInfo(name);
        if (testInfo == null || !testInfo.isValid()) {
            return name + "_" + IxtafenABTest.getPlanLetter(-1);
        }
        return name + "_" + IxtafenABTest.getPlanLetter(testInfo.position);
    }

    /**
     * Same rule as getPlanFullName without the test name prefix.
     */
    public static String getPlanName(String name) {
        ABValueInfo testInfo = getTestInfo(name);
        if (testInfo == null || !testInfo.isValid()) {
            return IxtafenABTest.getPlanLetter(-1);
        }
        return IxtafenABTest.getPlanLetter(testInfo.position);
    }

    @Nullable
    public static String getString(@NonNull String parameterKey, @Nullable String defaultValue) {
        return getParameterValue(parameterKey, defaultValue);
    }

    @Nullable
    private static ABValueInfo getTestInfo(String name) {
        // Returns null both for an absent name and for a name mapped to null.
        return testInfos.containsKey(name) ? testInfos.get(name) : null;
    }

    /**
     * A non-null ctrl may reject the test first. With isOnlyNew the first recorded version must
     * equal the current one; isOnlyEqualVer requires an exact appVer match, otherwise the version
     * must be at least appVer. With appVer 10 and current 12, a user first seen at 12 matches a
     * new-users-only, non-exact test, while one first seen at 9 does not.
     */
    private static boolean isVersionMatch(ABConfig config) {
        if (config.data == null) {
            return false;
        }

        if (config.ctrl != null && !config.ctrl.check()) {
            return false;
        }

        if (config.isOnlyNew) {
            if (config.isOnlyEqualVer) {
                return appInfo.firstVerCode == appInfo.nowVerCode &&
                        appInfo.firstVerCode == config.appVer;
            } else {
                return appInfo.firstVerCode == appInfo.nowVerCode &&
                        appInfo.firstVerCode >= config.appVer;
            }
        } else {
            if (config.isOnlyEqualVer) {
                return appInfo.nowVerCode == config.appVer;
            } else {
                return appInfo.nowVerCode >= config.appVer;
            }
        }
    }

    /**
     * The v3 history is loaded first. Any v2 (older format) entries whose names are not yet in v3
     * are then converted into single-parameter entries, and the merged result is written back as
     * v3. The v2 key is left in storage; once converted, its entries no longer replace the newer
     * v3 ones.
     */
    private static void loadTestHistory() {
        // A parse failure is only logged; the history then starts empty and the next write
        // replaces the stored v3 JSON with the in-memory map.
        String testInfosStr = PrefsConfigCache.getString("ab_test_ab_history_v3", null);
        if (testInfosStr != null && !testInfosStr.isEmpty()) {
            try {
                Map<String, ABValueInfo> infoMap = gson.fromJson(testInfosStr, new TypeToken<Map<String, ABValueInfo>>() {
                }.getType());
                if (infoMap != null) {
                    for (String key : infoMap.keySet()) {
                        ABValueInfo info = infoMap.get(key);
                        if (info != null) {
                            testInfos.put(key, info);
                            cacheDefaultParameters(info);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        testInfosStr = PrefsConfigCache.getString("ab_test_ab_history_v2", null);
        if (testInfosStr != null && !testInfosStr.isEmpty()) {
            try {
                Map<String, ABValueInfoOld> infoMap = gson.fromJson(testInfosStr, new TypeToken<Map<String, ABValueInfoOld>>() {
                }.getType());
                if (infoMap != null) {
                    for (String key : infoMap.keySet()) {
                        ABValueInfoOld old = infoMap.get(key);
                        if (old != null && !testInfos.containsKey(key)) {
                            ABValueInfo info = new ABValueInfo(key, "");
                            // The old position is copied and also decides validity: 0 or more is
                            // valid, -1 is not.
                            info.isValid = (info.position = old.position) >= 0;
                            // The older format held one value per test, so the test name is used
                            // as the parameter key.
                            info.parameterMap.put(key, old.value);
                            testInfos.put(key, info);
                            cacheDefaultParameters(info);
                        }
                    }
                    // Written back only when the v2 JSON parsed to a non-null map.
                    PrefsConfigCache.putString("ab_test_ab_history_v3", gson.toJson(testInfos));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化,读取配置历史
     */
    public static void init(Context context, boolean isSameVersion) {
        // Runs only once per process. Any later calls return at once, even with a different
        // context or isSameVersion.
        if (initialized.getAndSet(true)) {
            return;
        }
        // Only the application context is kept, so the static field does not hold an Activity.
        appContext = context.getApplicationContext();
        // The cache must be ready before any of the reads below.
        PrefsConfigCache.init(context);

        // Version fields must be filled before lookups that call isNewUser or isVersionMatch.
        initFirstVersionInfo(context, isSameVersion);

        loadTestHistory();
        loadAdminHistory();
        loadParameterHistory();

        // Counted after all histories are loaded, since admin entries are also added to the test
        // history by saveAdminParameter.
        int testCount = countValidTests();
        IxtafenLog.logSdkInfo("【ABTest】初始化成功:" +
                "\n\t首次版本号:" + appInfo.firstVerCode +
                "\n\t首次版本名:" + appInfo.firstVerName +
                "\n\t首次日期:" + appInfo.firstDate +
                "\n\t首次时间:" + appInfo.firstTime +
                "\n\t当前版本号:" + appInfo.nowVerCode +
                "\n\t当前版本名:" + appInfo.nowVerName);

        // The log is built only when at least one entry is valid, but it then lists every stored
        // entry, valid or not.
        if (testCount > 0) {
            StringBuilder testStr = new StringBuilder("用户ABTest参与历史:有效次数(").append(testCount).append(")");
            int index = 1;
            for (String key : testInfos.keySet()) {
                ABValueInfo testInfo = testInfos.get(key);
                if (testInfo == null) {
                    continue;
                }
                String planName = getPlanLetter(testInfo.position);
                testStr.append("\n\t【").append(index).append("】")
                        .append("【").append(key).append("】")
                        .append("【方案").append(planName).append("】");
                if (testInfo.isValid()) {
                    testStr.append("【有效】");

                    // Each start reports one "启动数_" event per valid entry, giving per-plan launch
                    // counts.
                    Map<String, Object> bundle = new HashMap<>();
                    bundle.put(testInfo.name, "启动数_" + planName);
                    reportEvent("ABTest", bundle);
                } else {
                    testStr.append("【无效】");
                }
                testStr.append("\n").append(testInfo.toParameterString());
                index++;
            }
            logInfo(testStr.toString());
        }
    }

    /**
     * Empty input is ignored. A parse error is logged and leaves configLoaded false, so a later
     * call can try again.
     */
    public static void initConfig(@Nullable String abTestStr) {
        if (configLoaded) {
            return;
        }

        if (abTestStr == null || abTestStr.isEmpty()) {
            return;
        }

        try {
            ABTestConfig config = gson.fromJson(abTestStr, ABTestConfig.class);
            if (config != null) {
                initConfig(config);
            }
        } catch (Exception e) {
            logException("解析ABTest在线配置失败", e);
        }
    }

    public static boolean isInit() {
        return initialized.get();
    }

    public static boolean isInitConfigSuccess() {
        return configLoaded;
    }

    /**
     * Per the note in initFirstVersionInfo, users who upgraded have a stored first code of 0, so
     * this is false for them.
     */
    public static boolean isNewUser() {
        return appInfo.firstVerCode == appInfo.nowVerCode;
    }

    /**
     * Loaded after the test history, so for keys in both, the per-key cache keeps the test
     * history's value; admin lookups still come first in getParameterValue.
     */
    private static void loadAdminHistory() {
        String adminTestInfosStr = PrefsConfigCache.getString("ab_test_admin_history", null);
        if (adminTestInfosStr == null || adminTestInfosStr.isEmpty()) {
            return;
        }

        try {
            Map<String, ABValueInfo> infoMap = gson.fromJson(adminTestInfosStr, new TypeToken<Map<String, ABValueInfo>>() {
            }.getType());
            if (infoMap != null) {
                for (String key : infoMap.keySet()) {
                    ABValueInfo info = infoMap.get(key);

                    if (info != null) {
                        adminTestInfos.put(key, info);
                        cacheDefaultParameters(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录首次的版本信息、日期与时间
     */
    private static void initFirstVersionInfo(Context context, boolean isSameVersion) {
        // If the package lookup fails, the current version fields stay as they were.
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appInfo.nowVerCode = packageInfo.versionCode;
            appInfo.nowVerName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // This run's time and date are used only when no first version has been recorded.
        long installTime = System.currentTimeMillis();
        String dateStr = getTodayDate();
        // A stored 0 means no first version has been recorded yet.
        int firstVerCode = PrefsConfigCache.getInt("ab_test_first_version_code", 0);
        String firstVerName = PrefsConfigCache.getString("ab_test_first_version_name", "");

        String firstDate = PrefsConfigCache.getString("ab_test_first_date", "");
        long firstTime = PrefsConfigCache.getLong("ab_test_first_time", 0);

        // A stored code of 0 or less means this is the first run. The flag is what
        // IxtafenSdk2.isSameVersion() gave ConfigManager.init, true on a fresh install: only then
        // does the current version become the first, which is what makes isNewUser true. An
        // upgraded user keeps firstVerCode 0 (stored as 0) and so is recorded again on every start.
        if (firstVerCode <= 0) {
            if (isSameVersion) {
                firstVerCode = appInfo.nowVerCode;
            }
            if (isSameVersion) {
                firstVerName = appInfo.nowVerName;
            }
            PrefsConfigCache.putInt("ab_test_first_version_code", firstVerCode);
            PrefsConfigCache.putString("ab_test_first_version_name", firstVerName);
            PrefsConfigCache.putString("ab_test_first_date", dateStr);
            PrefsConfigCache.putLong("ab_test_first_time", installTime);
        } else {
            // Later runs reuse the date and time stored on the recording run.
            dateStr = firstDate;
            installTime = firstTime;
        }

        appInfo.firstVerCode = firstVerCode;
        appInfo.firstVerName = firstVerName;
        appInfo.firstTime = installTime;
        appInfo.firstDate = dateStr;
    }


    /**
     * 移除测试回调
     */
    public static void removeOnABTestListener(@NonNull ABValueCallback listener) {
        // A notification already running uses its own copy of the list, so a removed listener can
        // still get that one call.
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Entries with null values are dropped; keys present here make isParameterUnique reject tests
     * that use them.
     */
    private static void loadParameterHistory() {
        String parameterHistoryStr = PrefsConfigCache.getString("ab_test_parameter_history", null);
        if (parameterHistoryStr == null || parameterHistoryStr.isEmpty()) {
            return;
        }

        try {
            Map<String, String> map = gson.fromJson(parameterHistoryStr, new TypeToken<Map<String, String>>() {
            }.getType());
            if (map != null) {
                for (String key : map.keySet()) {
                    String value = map.get(key);
                    if (value != null) {
                        parameterHistory.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stored in the shared AppInfo; nothing in this class reads it.
     */
    public static void setChannel(String channel) {
        appInfo.channel = channel;
    }

    /**
     * Replaces the list outright, including with null, which turns event tagging off; initConfig
     * only replaces it with a non-empty list.
     */
    public static void setListenEvent(List<String> events) {
        testConfig.listenEvent = events;
    }

    /**
     * 设置最大ABTest数量
     */
    public static void setMaxABSize(int maxABSize) {
        // Affects only later addTest calls; existing entries are kept even above the new cap, and
        // initConfig overwrites this value.
        testConfig.maxABSize = maxABSize;
    }

    /**
     * 显示后台管理页面
     */
    public static void showAdminActivity(Context context) {
        // The Activity is addressed by class name inside the app's own package; if the app does
        // not declare it, startActivity throws ActivityNotFoundException.
        ComponentName cn = new ComponentName(context.getPackageName(), "com.ixtafen.abtest.activity.ABTestActivity");
        Intent intent = new Intent();
        intent.setData(Uri.parse("ew://abtest.example/main?token=YOUR_ADMIN_TOKEN"));
        intent.setComponent(cn);
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void logError(String msg) {
        IxtafenLog.e("【ABTest】" + msg);
    }

    /**
     * -1 or less gives "A", 0..15 give letters, and 16 or more give position+1 as a number, so 16
     * gives "17".
     */
    static String getPlanLetter(int position) {
        if (position <= -1) {
            return "A";
        }
        if (position < planLetters.length) {
            return planLetters[position];
        }
        return String.valueOf(position + 1);
    }

    private static void logException(String msg, Exception exception) {
        IxtafenLog.e("【ABTest】" + msg, exception);
    }

    @Nullable
    private static ABValueInfo findTestInfoByParameter(String parameter) {
        // Entries of any validity match, so fixed and default entries stored earlier keep
        // answering for their keys.
        for (String key : testInfos.keySet()) {
            ABValueInfo testInfo = testInfos.get(key);
            if (testInfo == null) {
                continue;
            }
            if (testInfo.parameterMap.containsKey(parameter)) {
                return testInfo;
            }
        }
        return null;
    }

    /**
     * Entries stored with isValid false, such as fixed, default or createInvalidABTest entries, do
     * not count toward maxABSize.
     */
    private static int countValidTests() {
        int count = 0;
        for (ABValueInfo info : testInfos.values()) {
            if (info.isValid()) {
                count++;
            }
        }
        return count;
    }

    private static void logInfo(String msg) {
        IxtafenLog.i("【ABTest】" + msg);
    }

    /**
     * With no valid entry for the test, a new entry holding only this key replaces it; otherwise
     * the assigned plan's map is edited in place. A null value is stored as the sentinel. The same
     * object goes into both the admin and the test history, and both are persisted.
     */
    static void saveAdminParameter(String testName, String key, @Nullable String value) {
        ABValueInfo info = getTestInfo(testName);
        if (info == null || !info.isValid()) {
            info = new ABValueInfo(testName, "");
            info.parameterMap.put(key, value == null ? "*#null#*" : value);
        } else {
            info.parameterMap.put(key, value == null ? "*#null#*" : value);
        }
        adminTestInfos.put(info.name, info);
        PrefsConfigCache.putString("ab_test_admin_history", gson.toJson(adminTestInfos));
        testInfos.put(info.name, info);
        PrefsConfigCache.putString("ab_test_ab_history_v3", gson.toJson(testInfos));

        cacheDefaultParameters(info);
    }

    /**
     * Wraps the text as {"data": value} and reports it through event, unlike updateEvent(String,
     * Map), which only adds the test keys.
     */
    public static void updateEvent(String event, String parameterValues) {
        Map<String, Object> map = new HashMap<>();
        map.put("data", parameterValues);
        IxtafenABTest.event(event, map);
    }

    @Nullable
    private static String getParameterValue(@NonNull String parameterKey, @Nullable String defaultValue) {
        // Admin values take precedence over every other source.
        ABValueInfo adminTestInfo = findAdminInfoByParameter(parameterKey);
        if (adminTestInfo != null) {
            return nullIfSentinel(adminTestInfo.parameterMap.get(parameterKey));
        } else if (defaultParameters.containsKey(parameterKey)) {
            String value = defaultParameters.get(parameterKey);
            // A cached null or empty value gives way to the caller's default, or to the sentinel
            // when that default is null, and the default is returned.
            if (value == null || value.isEmpty()) {
                defaultParameters.put(parameterKey, defaultValue == null ? "*#null#*" : defaultValue);
                PrefsConfigCache.putString("ab_test_parameter_history", gson.toJson(parameterHistory));
                return defaultValue;
            } else {
                return nullIfSentinel(value);
            }
        } else {
            // Fixed values come next, respecting isOnlyNew; the result is stored in the history
            // and cached, so later reads are answered from the cache.
            ABValueInfo fixedInfo = findFixedInfoByParameter(parameterKey);
            if (fixedInfo != null) {
                testInfos.put(fixedInfo.name, fixedInfo);
                PrefsConfigCache.putString("ab_test_ab_history_v3", gson.toJson(testInfos));
                cacheDefaultParameters(fixedInfo);
                return nullIfSentinel(fixedInfo.parameterMap.get(parameterKey));
            } else {
                ABValueInfo testInfo = findTestInfoByParameter(parameterKey);
                if (testInfo != null) {
                    cacheDefaultParameters(testInfo);
                    return nullIfSentinel(testInfo.parameterMap.get(parameterKey));
                } else {
                    // As an example, reading "color" with no earlier source and a registered,
                    // unjoined test "ui" whose plan 0 is {color: red} returns "red", stores "ui"
                    // as a not-valid entry and caches color=red.
                    ABValueInfo defaultInfo = findDefaultInfoByParameter(parameterKey);
                    if (defaultInfo != null) {
                        testInfos.put(defaultInfo.name, defaultInfo);
                        PrefsConfigCache.putString("ab_test_ab_history_v3", gson.toJson(testInfos));
                        cacheDefaultParameters(defaultInfo);
                        return nullIfSentinel(defaultInfo.parameterMap.get(parameterKey));
                    } else {
                        // Last resort: the value is recorded in the parameter history (null as the
                        // sentinel) but not in the per-key cache, so each read of this key repeats
                        // this step; that record also blocks later tests on the key.
                        String value = ConfigResolver.resolve(parameterKey, defaultValue);
                        synchronized (parameterHistory) {
                            parameterHistory.put(parameterKey, value == null ? "*#null#*" : value);
                            PrefsConfigCache.putString("ab_test_parameter_history", gson.toJson(parameterHistory));
                        }
                        return value;
                    }
                }
            }
        }
    }

    /**
     * Same as the ABFixed overload, with the value applying to new users only.
     */
    public static void fixValue(@NonNull String testName, @NonNull Map<String, String> dataMap) {
        ABFixed abFixed = new ABFixed();
        abFixed.isOnlyNew = true;
        abFixed.parameterMap = dataMap;
        testConfig.fixed.put(testName, abFixed);
    }

    /**
     * Same as updateEvent(String, String): wraps the text as {"data": value}, then tags and
     * reports it.
     */
    public static void event(String event, String parameterValues) {
        Map<String, Object> map = new HashMap<>();
        map.put("data", parameterValues);
        IxtafenABTest.event(event, map);
    }

    /**
     * Only adds the test keys to the caller's map when the event is listened to; nothing is
     * reported here.
     */
    public static void updateEvent(String event, Map<String, Object> map) {
        if (testConfig.listenEvent != null && testConfig.listenEvent.contains(event)) {
            appendABParameters(map);
        }
    }

    @Nullable
    public static <T> T getFormJson(@NonNull String parameterKey, Type type) {
        String value = getString(parameterKey, null);
        if (value == null || value.isEmpty()) {
            return null;
        }

        try {
            return gson.fromJson(value, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Like the other overloads; isOnlyNew decides whether users who are not new also receive the
     * fixed values.
     */
    public static void fixValue(@NonNull String testName, @NonNull Map<String, String> dataMap, boolean isOnlyNew) {
        ABFixed abFixed = new ABFixed();
        abFixed.isOnlyNew = isOnlyNew;
        abFixed.parameterMap = dataMap;
        testConfig.fixed.put(testName, abFixed);
    }

    /**
     * maxABSize is overwritten before the tests are added, so the new cap applies to them, and
     * fixed entries are merged first so they can block tests below. Tests are tried in list order,
     * so earlier ones use up cap slots first. init must have run: before it, addTest rejects every
     * config without registering it, yet configLoaded still becomes true.
     */
    public static void initConfig(ABTestConfig config) {
        testConfig.maxABSize = config.maxABSize;
        if (config.listenEvent != null && !config.listenEvent.isEmpty()) {
            testConfig.listenEvent = config.listenEvent;
        }

        for (String key : config.fixed.keySet()) {
            ABFixed abFixed = config.fixed.get(key);
            if (abFixed != null) {
                testConfig.fixed.put(key, abFixed);
            }
        }

        for (ABConfig abInfo : config.abList) {
            addTest(abInfo);
        }
        logInfo("解析ABTest在线配置成功");
        configLoaded = true;
    }

    @Nullable
    private static String nullIfSentinel(String value) {
        // Calling equals on the constant also handles a null input, which is returned unchanged.
        return NULL_SENTINEL.equals(value) ? null : value;
    }

    /**
     * Marks a value that resolved to null, so the key still counts as present in the maps where it
     * is stored; nullIfSentinel turns it back into null for callers.
     */
    private static final String NULL_SENTINEL = "*#null#*";
}
