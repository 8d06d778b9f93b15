/*
 * Draws each progress view onto a TextCanvas and checks the single text it draws: PathProgressBar
 * shows the value given to setProgress as a percentage, and WaveProgressView shows its percentage
 * once its animation has run.
 */
package com.zaldelia.lib.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Path;
import android.os.Looper;
import android.util.AttributeSet;

import com.zaldelia.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProgressViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both views get a 200 by 200 pixel size from attributes and are laid out to match.
     */
    private final AttributeSet attrs = Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.layout_width, "200px")
            .addAttribute(android.R.attr.layout_height, "200px")
            .build();

    @Test
    public void pathProgressBarDrawsItsPercentage() {
        PathProgressBar bar = new PathProgressBar(context, attrs);
        Path path = new Path();
        path.addRect(0, 0, 100, 50, Path.Direction.CW);
        bar.setPath(path);
        // Progress here is on a 0 to 100 scale: 25f is drawn as "25%".
        bar.setProgress(25f);
        bar.layout(0, 0, 200, 200);

        TextCanvas canvas = new TextCanvas();
        bar.draw(canvas);
        assertEquals(Collections.singletonList("25%"), canvas.texts);
    }

    @Test
    public void waveProgressViewAnimatesToItsPercentage() {
        // ScreenUtils is initialised with the context before the wave view is created.
        ScreenUtils.init(context);
        WaveProgressView wave = new WaveProgressView(context, attrs);
        wave.layout(0, 0, 200, 200);
        // WaveProgressView takes a fraction: 0.5f is drawn as "50%".
        wave.setProgress(0.5f);
        // 1100 ms of looper time lets the animation toward the new value finish before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        TextCanvas canvas = new TextCanvas();
        wave.draw(canvas);
        assertEquals(Collections.singletonList("50%"), canvas.texts);
    }
}
