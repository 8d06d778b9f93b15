/*
 * Checks how ConfigManager resolves a key: from a joined AB test plan, from remote config, from a
 * value put through AbTestFacade, or from the caller's default. Setup serves an ABTest config with
 * one test plus a plain remote value, enables Firebase, starts ConfigManager and drains the main
 * looper.
 */
package com.ixtafen.lib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixtafen.lib.core.IxtafenSdk2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The AB test config loads once per process: a sandbox of its own gives this class a fresh one. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixtafen.lib.config")
public class ConfigManagerTest {

    @Before
    public void start() {
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        // One test, gap_test, with appVer 0, both restriction flags false and data setting
        // level_gap to 7.
        remote.setServerValue("ABTest", "{\"maxABSize\":1,\"abList\":[{\"name\":\"gap_test\",\"appVer\":0,"
                + "\"isOnlyNew\":false,\"isOnlyEqualVer\":false,\"data\":[{\"level_gap\":\"7\"}]}]}");
        remote.setServerValue("plain_key", "remote");
        IxtafenSdk2.getLocalConfig().getPluginConfig().setFirebase(true);
        ConfigManager.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(Looper.getMainLooper()).idle();
        // the SDK may have started (and fetched) before these values were served
        remote.fetchAndActivate();
    }

    @Test
    public void readsTheJoinedPlanAndRemoteValues() {
        // level_gap comes from the joined plan, not the default 3, and a key found nowhere returns
        // the caller's default, 5.
        assertEquals("7", ConfigManager.getString("level_gap", "3"));
        assertTrue(IxtafenABTest.canTest("gap_test"));
        assertEquals("remote", ConfigManager.getString("plain_key", "local"));
        assertEquals(5, ConfigManager.getInt("missing_key", 5));
    }

    @Test
    public void adminValueWinsOverRemote() {
        // The value put for admin_test is served even though a remote value for the same key is
        // set afterwards.
        AbTestFacade.putConfig("admin_test", "admin_key", "9");
        FirebaseRemoteConfig.getInstance().setServerValue("admin_key", "1");
        assertEquals("9", ConfigManager.getString("admin_key", "0"));
    }
}
