/*
 * Starts the whole SDK once per sandbox with an Adjust key and the Firebase and Adjust plugins on.
 * It then checks the core context, the config mode and console services, and that activity
 * lifecycle calls reach Adjust. Adjust calls are seen as messages under the log tag "Adjust",
 * captured by ShadowLog; the lifecycle tests clear the log just before the calls they count.
 */
package com.ixtafen.lib.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ixtafen.lib.ad.AdManager2;
import com.ixtafen.lib.ad.adapter.SDKEasyAdapter;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.core.IxtafenSdk2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The SDK starts once per process: a sandbox of its own gives this class a fresh one. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixtafen.lib.sdk")
public class IxtafenSdkTest {
    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // The local config is set in every setUp, but the null-context guard lets only the first
        // run start the SDK.
        IxtafenSdk2.getLocalConfig().setAdjustKey("adjust_key");
        IxtafenSdk2.getLocalConfig().getPluginConfig().setFirebase(true).setAdjust(true);
        if (IxtafenSdk2.getContext() == null) {
            // as the app's start does: the ad adapter goes in before the SDK starts
            AdManager2.setAdProvider2(new SDKEasyAdapter());
            IxtafenSdk.init(app);
        }
    }

    @Test
    public void initStartsCoreAndRegistersServices() {
        assertTrue(IxtafenSdk2.getContext() != null);
        // With Firebase enabled the config mode reports firebase.
        assertEquals("firebase", IxtafenSdk2.getConfigMode());
        for (String service : new String[]{"config", "event", "analysis", "ad"}) {
            assertTrue(service, IxtafenConsole.getAllSystemService().containsKey(service));
        }
    }

    @Test
    public void activityResumeAndPauseReachTheTrackers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IxtafenSdk.onCreate(activity);
        // Clearing after onCreate keeps anything it logged out of the count, so only resume and
        // pause are checked.
        ShadowLog.clear();
        IxtafenSdk.onResume(activity);
        IxtafenSdk.onPause(activity);
        assertEquals(List.of("onResume", "onPause"), adjustCalls());
    }

    @Test
    public void inChinaLifecycleWaitsForConsent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The in-China flag is reset in finally so the other tests in this sandbox start without
        // it.
        IxtafenSdk2.getLocalConfig().setInChina(true);
        try {
            ShadowLog.clear();
            IxtafenSdk.onCreate(activity);
            IxtafenSdk.onResume(activity);
            // Before consent, resume logs nothing to Adjust; agreeing then produces the held-back
            // onResume, once.
            assertEquals(List.of(), adjustCalls());
            IxtafenSdk.agreePrivacy(activity);
            assertTrue(IxtafenSdk.isAgreePrivacy());
            assertEquals(List.of("onResume"), adjustCalls());
        } finally {
            IxtafenSdk2.getLocalConfig().setInChina(false);
        }
    }

    private static List<String> adjustCalls() {
        List<String> calls = new ArrayList<>();
        // Each captured message is the name of a lifecycle call made.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            calls.add(item.msg);
        }
        return calls;
    }
}
