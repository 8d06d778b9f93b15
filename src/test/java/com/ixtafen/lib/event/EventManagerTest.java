/*
 * Starts EventManager with debug and Firebase on. It then checks that an event logged twice
 * reaches the Firebase analytics events list and the event collection, counted per parameter
 * value, and that init registers its console services, one check and one launcher callback.
 */
package com.ixtafen.lib.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.event.info.CollectEventInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {
    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Both settings are made before init so that init sees them.
        IxtafenSdk2.getLocalConfig().setDebug(true);
        IxtafenSdk2.getLocalConfig().getPluginConfig().setFirebase(true);
        EventManager.init(app);
    }

    @Test
    public void firebaseEventReachesFirebaseAndTheCollection() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("level", "3");
        EventManager.logAnalyticsEvent(app, "level_start", bundle);
        // Logging the same name and value twice should give one entry whose value 3 has count 2.
        EventManager.logAnalyticsEvent(app, "level_start", bundle);

        CollectEventInfo.EventInfo collected = null;
        // Collection is not done by the time logging returns, so the loop polls every 20 ms until
        // level_start is counted twice and fails once 5 s of uptime pass.
        for (long end = SystemClock.uptimeMillis() + 5000; collected == null || collected.getNum() < 2; Thread.sleep(20)) {
            assertTrue(SystemClock.uptimeMillis() < end);
            // Each pass walks a fresh copy, so each check sees the collection as it stood at that
            // moment.
            for (CollectEventInfo.EventInfo info : EventManager.getCollectInfo().copy().eventInfoList) {
                if (info.name.equals("level_start")) collected = info;
            }
        }
        assertTrue(FirebaseAnalytics.getInstance(app).events.contains("level_start"));
        assertEquals("level", collected.parameterInfoList.get(0).name);
        assertEquals("3", collected.parameterInfoList.get(0).valueInfoList.get(0).name);
        assertEquals(2, collected.parameterInfoList.get(0).valueInfoList.get(0).getNum());
    }

    @Test
    public void initRegistersConsoleServicesAndChecks() {
        assertTrue(IxtafenConsole.getAllSystemService().containsKey("event"));
        assertTrue(IxtafenConsole.getAllSystemService().containsKey("analysis"));
        // Exactly one check and one launcher callback are expected in this sandbox.
        assertEquals(1, IxtafenConsole.getAllCheckList().size());
        assertEquals(1, IxtafenConsole.getAllLauncherCallback().size());
    }
}
