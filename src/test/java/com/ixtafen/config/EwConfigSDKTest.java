/*
 * Robolectric tests of the config SDK. They cover reading a value before and after a source loads,
 * debug system properties overriding values, extra-config conditions chosen by app version, filter
 * expressions evaluated against AppStatus, and the JSON-file and custom sources reporting their
 * params. Values are planted in the FirebaseRemoteConfig and UMRemoteConfig instances. The main
 * looper is then idled so queued deliveries run before the assertions.
 */
package com.ixtafen.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.status.AppStatus;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixtafen.config.listener.ParamsLoadedListener;
import com.ixtafen.config.source.CustomConfigSource;
import com.ixtafen.config.source.JsonFileConfigSource;
import com.ixtafen.config.util.ConfigManager;
import com.ixtafen.remote_config.EwAnalyticsSDK;
import com.ixtafen.remote_config.observers.ListenerSet;
import com.umeng.cconfig.UMRemoteConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

// Its own sandbox: ConfigReader reads the debug switch once, when it loads.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixtafen.config.listener")
public class EwConfigSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void debugSwitchOn() {
        // Runs before each test, so the switch is already on when ConfigReader first loads in that
        // test's sandbox.
        ShadowSystemProperties.override("debug.ewanalytics.config", "true");
    }

    @Test
    public void aReadFallsBackToItsDefaultThenReturnsWhatTheSourceDelivered() {
        EwConfigSDK.RemoteSource config = EwConfigSDK.getConfig();
        // Nothing has loaded before createImpInstance, so the caller's default of 7 comes back.
        assertEquals(7, config.getIntValue("level_cap", 7));

        FirebaseRemoteConfig.getInstance().setServerValue("level_cap", "42");
        boolean[] told = {false};
        // A one-element array, because the lambda can't assign to a local variable.
        config.addOnParamsLoadedListener(() -> told[0] = true);
        config.createImpInstance(app);
        // Loading results and listener calls are queued on the main looper; idling runs them.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(told[0]);
        assertEquals(42, config.getIntValue("level_cap", 7));
        // Besides the value, the reported source must show it came from the remote source and not
        // the default.
        assertEquals(EwAnalyticsSDK.ValueSource.REMOTE, config.get("level_cap").getSource());
        assertEquals("42", config.getOnlineParam("level_cap"));
    }

    @Test
    public void aDebugPropertyOverridesTheSource() {
        // The property name is the switch name, a dot, then the key. Its 5 beats the caller's
        // default of 60.
        ShadowSystemProperties.override("debug.ewanalytics.config.ad_gap", "5");
        assertEquals(5, EwConfigSDK.getConfig().getIntValue("ad_gap", 60));
    }

    @Test
    public void extraConfigConditionsCompareTheAppVersion() {
        // Two conditions split on version_name at 0.19.0: condition 1 is gte and condition 2 is
        // lt. reward is 'new' under condition 1 and 'old' under condition 2, so expecting 'new'
        // means the app's version name compares as at least 0.19.0.
        UMRemoteConfig.getInstance().setServerValue("ew_extra_config", "{'switch': true, 'conditions': ["
                + "{'cond_version': 1, 'version_name': {'rule': 'gte', 'value': '0.19.0'}},"
                + "{'cond_version': 2, 'version_name': {'rule': 'lt', 'value': '0.19.0'}}],"
                + "'configs': [{'name': 'reward', 'values': [{'value': 'old', 'condition': 2}, {'value': 'new', 'condition': 1}]}]}");
        EwConfigSDK.RemoteSource umeng = EwConfigSDK.getUmeng();
        umeng.createImpInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("new", umeng.getStringValue("reward", "none"));
    }

    @Test
    public void filteredValuesFollowVersionsAndChangesOfTheStatus() throws Exception {
        AppStatus.INSTANCE.setString("app_version", "0.19.6");
        ConfigManager store = new ConfigManager();
        // Filters test AppStatus fields. 0.19.6 passes newVersion's $gte 0.19.0, and vip_level
        // isn't set yet, so vip fails and banner gets 'new'.
        store.loadConfig(new JSONObject("{'type': 'filters', 'filters': {"
                + "'newVersion': {'app_version': {'$gte': '0.19.0'}}, 'vip': {'vip_level': {'$gt': 2}}},"
                + "'parameters': {'banner': {'defaultValue': 'off', 'conditionalValues': ["
                + "{'filters': ['vip'], 'value': 'vip'}, {'filters': ['newVersion'], 'value': 'new'}]}}}"));
        assertEquals("new", store.getRemoteValue("banner").asString());

        // vip_level 3 now satisfies $gt 2. vip comes first in conditionalValues, so it wins even
        // though newVersion still holds.
        AppStatus.INSTANCE.setInt("vip_level", 3);
        assertEquals("vip", store.getRemoteValue("banner").asString());
    }

    @Test
    public void aStringOperatorTestsTheFieldAgainstTheOperand() throws Exception {
        AppStatus.INSTANCE.setString("install_store", "google_play");
        ConfigManager store = new ConfigManager();
        // 'google_play' starts with 'google', so gp holds and store_page becomes 'play' instead of
        // its default 'web'.
        store.loadConfig(new JSONObject("{'type': 'filters', 'filters': {'gp': {'install_store': {'$startsWith': 'google'}}},"
                + "'parameters': {'store_page': {'defaultValue': 'web', 'conditionalValues': [{'filters': ['gp'], 'value': 'play'}]}}}"));
        assertEquals("play", store.getRemoteValue("store_page").asString());
    }

    @Test
    public void theJsonFileSourceReportsItsParamsWhenTheFetchFails() throws InterruptedException {
        boolean[] told = {false};
        ListenerSet<ParamsLoadedListener> listeners = new ListenerSet<>();
        listeners.addListener(() -> told[0] = true);
        JsonFileConfigSource source = new JsonFileConfigSource();
        source.init(app, listeners);
        // Polls up to 100 times with 20 ms pauses, about two seconds. The pauses give work on
        // other threads time to post back to the main looper before each idle.
        for (int i = 0; i < 100 && !told[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(told[0]);
        // 2 is the status expected once params are reported, the same value checked for the custom
        // source below.
        assertEquals(2, source.getStatus());
    }

    @Test
    public void theCustomSourceIsReadyWhenItReportsItsParams() {
        boolean[] told = {false};
        ListenerSet<ParamsLoadedListener> listeners = new ListenerSet<>();
        listeners.addListener(() -> told[0] = true);
        CustomConfigSource source = new CustomConfigSource();
        source.init(app, listeners);
        // Moves the main looper's clock forward 200 ms, running tasks posted with delays inside
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(told[0]);
        assertEquals(2, source.getStatus());
    }
}
