/*
 * Launches MainActivity the way the launcher would and checks its start-up: the application class,
 * the player as the first child of the content frame, the logo at full size, and LumberOutService
 * started. The second test checks that the loading overlay stays while only the logo animation has
 * ended, and leaves the view tree once UnityBridge reports the game shown.
 */
package com.zaldelia.ixtafen.timber.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.wood.lumber.out.R;
import com.zaldelia.ixtafen.timber.MainApplication;
import com.zaldelia.ixtafen.timber.service.LumberOutService;
import com.zaldelia.ixtafen.timber.util.UnityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFromTheManifestWithThePlayerUnderTheLoadingOverlay() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        // Resolving the launch intent through the package manager checks the manifest entry, not
        // just that the activity class can be built.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Two seconds of main-looper time lets posted start-up work run before the view tree is
        // inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(MainActivity.Companion.isRunning());
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof UnityPlayer);
        View logo = activity.findViewById(R.id.iv_logo);
        // A scale of 1 means the logo is at full size at this point.
        assertEquals(1f, logo.getScaleX(), 0.01f);
        assertEquals(LumberOutService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loadingOverlayHidesOnlyAfterTheLogoAndTheGameBothReport() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the logo's animation has ended; the game has not shown yet
        assertNotNull(activity.findViewById(R.id.fl_logo));

        // Reports the game as shown; together with the ended logo animation this should let the
        // overlay go.
        UnityBridge.onGameShowResult();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more second of looper time lets the removal run; a null lookup shows fl_logo is no
        // longer in the tree.
        assertNull(activity.findViewById(R.id.fl_logo));
    }
}
