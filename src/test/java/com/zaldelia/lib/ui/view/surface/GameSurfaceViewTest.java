/*
 * Robolectric test of a GameSurfaceView subclass whose drawContent draws nothing. It adds the view
 * to an activity's layout and idles the main looper, removes the view, then waits for
 * onFrameRendered to set a flag.
 */
package com.zaldelia.lib.ui.view.surface;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameSurfaceViewTest {

    /**
     * Only the rendered flag is observed. It starts false and becomes true the first time
     * onFrameRendered is called.
     */
    static class Game extends GameSurfaceView {
        boolean rendered;

        Game(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void drawContent(Canvas canvas) {
        }

        @Override
        public void onFrameRendered() {
            rendered = true;
        }
    }

    @Test
    public void renderThreadRunsWhileAttachedAndReportsWhenStopped() throws InterruptedException {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Game game = new Game(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "match_parent").build());
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(game);
        shadowOf(Looper.getMainLooper()).idle();
        // The view is detached before polling begins, so the flag is checked only after removal.
        root.removeView(game);
        // Polls at most 200 times with 10 ms sleeps, about 2 s in all. Each round idles the main
        // looper so work posted there runs.
        for (int i = 0; i < 200 && !game.rendered; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(game.rendered);
    }
}
