/*
 * Uses a minimal subclass of BasePlayerActivity to check that the player is the first child of the
 * content frame, and that a pause, stop, destroy run clears the unityPlayer field, calls
 * onUnityPlayerQuitted exactly once and leaves the player with no children.
 */
package com.zaldelia.ixtafen.timber.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BasePlayerActivityTest {

    /**
     * Counts calls to the quit hook so the test can tell one call from none or several.
     */
    public static class Host extends BasePlayerActivity {
        int quitted;

        @Override
        public void onUnityPlayerQuitted() {
            quitted++;
        }
    }

    @Test
    public void hostsThePlayerAndQuitsItOnceWhenDestroyed() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        UnityPlayer player = host.unityPlayer;
        ViewGroup frame = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(player, frame.getChildAt(0));

        // The player is kept in a local before destroy, since the field itself is expected to be
        // null afterwards.
        controller.pause().stop().destroy();
        assertNull(host.unityPlayer);
        assertEquals(1, host.quitted);
        assertEquals(0, player.getChildCount());
    }
}
