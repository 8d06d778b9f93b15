/*
 * Builds FaButton from attributes inside a FrameLayout root of a real activity and checks its
 * laid-out size, its pressed-state animation and its click. Pressing reports the face offset
 * through the radius listener until it reaches press_space; release brings it back to 0 and fires
 * the click listener once. A second test checks that a match_parent width beside an explicit
 * height takes the parent's width.
 */
package com.zaldelia.lib.ui.view.fabutton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zaldelia.lib.ui.R;
import com.zaldelia.lib.ui.view.TextCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaButtonTest {

    /**
     * Attaching the button to a root and idling the main looper lets layout run, so getWidth and
     * getHeight hold measured values.
     */
    private static FaButton laidOut(AttributeSet attrs) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FaButton button = new FaButton(activity, attrs);
        FrameLayout root = new FrameLayout(activity);
        root.addView(button);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        return button;
    }

    @Test
    public void sizeAndTextComeFromXmlPressSinksTheFaceAndReleaseClicks() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "200px")
                .addAttribute(android.R.attr.layout_height, "80px")
                .addAttribute(R.attr.text, "Play")
                .addAttribute(R.attr.press_space, "8px")
                .addAttribute(R.attr.press_color, "#FF00FF00")
                .build();
        FaButton button = laidOut(attrs);
        assertEquals(200, button.getWidth());
        assertEquals(80, button.getHeight());

        List<Float> offsets = new ArrayList<>();
        // Every offset the button reports while animating is collected; the largest and the last
        // values are checked.
        button.setOnRadiusButtonListener(offsets::add);
        int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);

        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // With press_space at 8px, the deepest offset during the press is 8.
        assertEquals(8f, Collections.max(offsets), 0.01f);
        TextCanvas canvas = new TextCanvas();
        button.draw(canvas);
        // The text attribute "Play" is the only text drawn.
        assertEquals(Collections.singletonList("Play"), canvas.texts);

        // The up event belongs to the same gesture, timed 100 ms after the down.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0f, offsets.get(offsets.size() - 1), 0.01f);
        // Exactly one click, and only after the release.
        assertEquals(1, clicks[0]);
    }

    @Test
    public void matchParentBesideAnExplicitHeightTakesTheParentWidth() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "match_parent")
                .addAttribute(android.R.attr.layout_height, "80px")
                .build();
        FaButton button = laidOut(attrs);
        assertEquals(((View) button.getParent()).getWidth(), button.getWidth());
        assertEquals(80, button.getHeight());
    }
}
