/*
 * Robolectric tests of event routing. A call on one platform object reaches only that analytics
 * backend, and a user property set on the Firebase platform also lands in AppStatus, where config
 * name translation reads it. The static calls reach both Firebase and Umeng. The assertions read
 * the events and user properties recorded on FirebaseAnalytics and MobclickAgent.
 */
package com.ixtafen.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.status.AppStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtafen.remote_config.EwAnalyticsSDK;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EwEventSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anEventReachesThePlatformItIsSentTo() {
        EwEventSDK.getEventPlatform().logEvent(app, "level_start", Collections.singletonMap("level", 3));
        EwEventSDK.getUmengPlatform().logEvent(app, "level_end");

        assertTrue(FirebaseAnalytics.getInstance(app).events.contains("level_start"));
        // Shows that the event platform doesn't forward to Umeng, while the Umeng platform's own
        // event arrives there.
        assertFalse(MobclickAgent.events.contains("level_start"));
        assertTrue(MobclickAgent.events.contains("level_end"));
    }

    @Test
    public void aUserPropertyIsWhatConfigConditionsRead() {
        EwEventSDK.getFirebasePlatform().setUserProperty(app, "player_group", "b");

        assertEquals("b", FirebaseAnalytics.getInstance(app).userProperties.get("player_group"));
        // translateName gives back the value stored under the name, which is how config conditions
        // see user properties.
        assertEquals("b", EwAnalyticsSDK.translateName("player_group"));
        assertEquals("b", AppStatus.INSTANCE.getString("player_group"));
    }

    @Test
    public void aCallForNoOnePlatformReachesEveryPlatform() {
        // Called on EwEventSDK itself rather than a platform object, and both backends record the
        // event.
        EwEventSDK.logEventWithParams(app, "chapter_done", Collections.singletonMap("chapter", 2));
        EwEventSDK.setUserPropertyString(app, "player_tier", "gold");

        assertTrue(FirebaseAnalytics.getInstance(app).events.contains("chapter_done"));
        assertTrue(MobclickAgent.events.contains("chapter_done"));
        assertEquals("gold", FirebaseAnalytics.getInstance(app).userProperties.get("player_tier"));
    }
}
