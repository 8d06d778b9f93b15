/*
 * Runs the same checks over five Multi view classes, each built by reflection through its
 * (Context, AttributeSet) constructor. With resId and normalColor set, the background is a
 * StateTintDrawable whose current drawable has a SRC_ATOP filter of that colour, and a later
 * two-argument setBackgroundColor swaps in the given resource with its colour. With resId alone
 * the background is set but is not a StateTintDrawable.
 */
package com.zaldelia.lib.ui.view.multiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zaldelia.lib.ui.R;
import com.zaldelia.lib.ui.view.StateTintDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiViewsTest {

    /**
     * Each class listed needs a public (Context, AttributeSet) constructor and a public
     * setBackgroundColor(int, int), as both are looked up by reflection.
     */
    private static final List<Class<? extends View>> VIEWS = Arrays.asList(MultiView.class,
            MultiAppCompatImageView.class, MultiAppCompatTextView.class, MultiLinearLayout.class,
            MultiRelativeLayout.class);

    @Test
    public void backgroundResourceIsTintedWithTheNormalColour() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (Class<? extends View> type : VIEWS) {
            View tinted = type.getConstructor(Context.class, AttributeSet.class).newInstance(context,
                    Robolectric.buildAttributeSet()
                            .addAttribute(R.attr.resId, "@android:drawable/ic_menu_add")
                            .addAttribute(R.attr.normalColor, "#FF3366CC")
                            .build());
            StateTintDrawable background = (StateTintDrawable) tinted.getBackground();
            // The class name is the assertion message, so a failure names the view type that
            // broke.
            assertEquals(type.getSimpleName(), new PorterDuffColorFilter(0xFF3366CC, PorterDuff.Mode.SRC_ATOP),
                    background.getCurrent().getColorFilter());
            // a later background resource is shown in place of the first, with its colour
            type.getMethod("setBackgroundColor", int.class, int.class).invoke(tinted, android.R.color.white, 0xFF22AA44);
            // background is the StateTintDrawable read before the call; its current drawable
            // changes in place to a ColorDrawable from android.R.color.white, tinted with the
            // second argument.
            assertTrue(type.getSimpleName(), background.getCurrent() instanceof ColorDrawable);
            assertEquals(new PorterDuffColorFilter(0xFF22AA44, PorterDuff.Mode.SRC_ATOP), background.getCurrent().getColorFilter());

            View plain = type.getConstructor(Context.class, AttributeSet.class).newInstance(context,
                    Robolectric.buildAttributeSet().addAttribute(R.attr.resId, "@android:drawable/ic_menu_add").build());
            // Without normalColor the resource is still set as the background, but untinted.
            assertNotNull(plain.getBackground());
            assertFalse(plain.getBackground() instanceof StateTintDrawable);
        }
    }
}
