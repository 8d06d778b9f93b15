/*
 * Runs the game's start and one UnityBridge.showVideo call with the SDK in debug mode, then opens
 * the console by its link and walks three of its screens. Each screen is reached by clicking a
 * plugin row and building the activity that the click started. The rows helper resolves that
 * activity through the package manager and reads its list with ConsolePluginsTest.rows. The
 * asserts compare masked key values, the state label of each listed event, and the event rules
 * shown from the check list's more button.
 */
package com.zaldelia.ixtafen.timber;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.ui.console.R;
import com.ixtafen.lib.ui.console.plugins.ConsolePluginsTest;
import com.zaldelia.ixtafen.timber.ui.activity.MainActivity;
import com.zaldelia.ixtafen.timber.util.UnityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DebugConsoleTest {

    /** Builds the activity that the screen started last and returns its list's rows: title to the text of valueId. */
    private static Map<String, String> rows(Activity from, int valueId) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so each call reads the next screen
        // that the console opened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        Map<String, String> rows = new HashMap<>();
        ConsolePluginsTest.rows(screen, R.id.tvTitle).forEach((title, row) ->
                rows.put(title, ((TextView) row.findViewById(valueId)).getText().toString()));
        return rows;
    }

    /** The activity that Android would start for the intent. */
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The package manager gives the class that the manifest registers for the intent,
            // which may lie outside the console's package.
            String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void openPlugin(Activity console, String name) {
        ViewGroup plugins = console.findViewById(R.id.pluginLayout);
        for (int i = 0; i < plugins.getChildCount(); i++) {
            View plugin = plugins.getChildAt(i);
            // Every row with the name is clicked, so duplicate names would start more than one
            // screen.
            if (((TextView) plugin.findViewById(R.id.tvName)).getText().toString().equals(name)) plugin.performClick();
        }
    }

    @Test
    public void consoleByItsLinkShowsTheKeysAndJudgesTheRunAgainstTheShippedListAndRules() throws Exception {
        // a developer's device runs the SDK in debug mode, which collects the events
        IxtafenSdk2.setDebug(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // After MainActivity's setup, this call records the ad events, and the two-second idle
        // lets the work it posted finish.
        UnityBridge.showVideo("AdCallback", "eid", "main", "shop", "top");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Application app = RuntimeEnvironment.getApplication();
        IxtafenConsole.startConsoleActivity(app, "36COW0Et45N9M5m8");
        // peekNextStartedActivity reads the intent without removing it, for class resolution.
        // getNextStartedActivity then removes the same intent and hands it to the build.
        Activity console = Robolectric.buildActivity(activityClass(shadowOf(app).peekNextStartedActivity()),
                shadowOf(app).getNextStartedActivity()).setup().get();

        openPlugin(console, "查看Key");
        Map<String, String> keys = rows(console, R.id.tvContent);
        // Key values show only their ends, with asterisks in between.
        assertEquals("placeh************in_key", keys.get("max_key"));
        assertEquals("place***********app_id", keys.get("yifan_key"));

        openPlugin(console, "埋点检查");
        Map<String, String> events = rows(console, R.id.tvState);
        // Thirteen rows, the same count as on the checked screen in EventScreensTest.
        assertEquals(13, events.size());
        assertEquals("通过", events.get("ad_call"));
        assertEquals("通过", events.get("ad_show"));
        assertEquals("不通过", events.get("pay_start"));

        console.findViewById(R.id.tvCheckListMore).performClick();
        // Each rule row maps a rule's title to the event name shown with it, five rules in all.
        Map<String, String> rules = rows(console, R.id.tvEventName);
        assertEquals("max_init", rules.get("广告位初始化"));
        assertEquals("ad_revenue", rules.get("激励视频收益"));
        assertEquals(5, rules.size());
    }
}
