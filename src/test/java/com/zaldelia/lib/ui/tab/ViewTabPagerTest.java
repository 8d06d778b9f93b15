/*
 * Builds a ViewTabPager from attributes and checks three things: its inner TabPager starts with a
 * FragmentTabAdapter, setLineBackground colours view_line with the given colour resource, and
 * setIsScroll(false) makes the pager refuse touch events. The view is created in the activity's
 * context and is never attached to a window.
 */
package com.zaldelia.lib.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.zaldelia.lib.ui.R;
import com.zaldelia.lib.ui.adapter.FragmentTabAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewTabPagerTest {

    @Test
    public void holdsTabsOverAFragmentPagerColoursItsLineAndSwitchesSwipingOff() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Only layout_width is supplied; the inner views are found straight after construction.
        ViewTabPager tabPager = new ViewTabPager(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "match_parent").build());
        TabPager pager = tabPager.findViewById(R.id.view_pager);
        assertTrue(pager.getAdapter() instanceof FragmentTabAdapter);

        // The argument is a colour resource id, so the expected value is resolved through
        // ContextCompat.getColor before comparing.
        tabPager.setLineBackground(android.R.color.holo_red_dark);
        assertEquals(ContextCompat.getColor(activity, android.R.color.holo_red_dark),
                ((ColorDrawable) tabPager.findViewById(R.id.view_line).getBackground()).getColor());

        // A two-page adapter replaces the default so the pager has pages to move between; its
        // items are plain integers, as no page views are needed to test touch handling.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return false;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull android.view.ViewGroup container, int position) {
                return position;
            }
        });
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // The same ACTION_DOWN is consumed while swiping is on and refused after
        // setIsScroll(false).
        assertTrue(pager.onTouchEvent(down));
        tabPager.setIsScroll(false);
        assertFalse(pager.onTouchEvent(down));
    }
}
