/*
 * Places a TabLayout, a PathScrollPager, a PathScrollAnimationPager and a three-page ViewPager in
 * one column, links both indicators to the tabs and pager, and checks that each highlight sits
 * under the selected tab's centre. It then fakes a drag of half the pager width and checks that
 * both highlights sit halfway between the centres of tabs 1 and 2. A highlight is read as the
 * bounds of the first path drawn on a TextCanvas, and tab positions come from window coordinates.
 */
package com.zaldelia.lib.ui.view.paper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zaldelia.lib.ui.view.TextCanvas;
import com.zaldelia.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagerIndicatorsTest {

    @Test
    public void highlightsFollowThePagerToTheSelectedTab() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ScreenUtils.init(activity);
        TabLayout tabs = new TabLayout(activity);
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_height, "40px").build();
        PathScrollPager indicator = new PathScrollPager(activity, attrs);
        PathScrollAnimationPager curve = new PathScrollAnimationPager(activity, attrs);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tabs, -1, 60);
        root.addView(indicator, -1, 40);
        root.addView(curve, -1, 40);
        root.addView(pager, -1, 600);
        activity.setContentView(root);
        // Tabs are created from the pager's adapter here, so the custom views can only be set
        // after this call.
        tabs.setupWithViewPager(pager);
        for (int i = 0; i < 3; i++) {
            // Each tab gets a TextView so its centre can be measured from a real view.
            tabs.getTabAt(i).setCustomView(new TextView(activity));
        }
        // The path width is set before the indicator is linked to the tabs and pager.
        indicator.setPathWidth(50);
        indicator.setupWithViewPager(tabs, pager);
        curve.setupWithViewPager(tabs, pager);
        // Idling the looper lets layout finish so tab positions are real before any check.
        shadowOf(Looper.getMainLooper()).idle();

        // With smoothScroll false the pager moves straight to page 2 with no animation, so the
        // highlights are checked at once.
        pager.setCurrentItem(2, false);
        assertEquals(centreOf(tabs.getTabAt(2).getCustomView()), highlight(indicator).centerX(), 1f);
        assertEquals(centreOf(tabs.getTabAt(2).getCustomView()), highlight(curve).centerX(), 1f);

        pager.beginFakeDrag();
        // Dragging right by half the width from page 2 moves back toward page 1, so the expected
        // centre is the midpoint of tabs 1 and 2.
        pager.fakeDragBy(pager.getWidth() / 2f);
        float halfway = (centreOf(tabs.getTabAt(1).getCustomView()) + centreOf(tabs.getTabAt(2).getCustomView())) / 2;
        assertEquals(halfway, highlight(indicator).centerX(), 1f);
        assertEquals(halfway, highlight(curve).centerX(), 1f);
    }

    private static float centreOf(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Window x of the left edge plus half the width: a tab at x 100 with width 80 has its
        // centre at 140.
        return location[0] + view.getWidth() / 2f;
    }

    private static RectF highlight(View indicator) {
        TextCanvas canvas = new TextCanvas();
        indicator.draw(canvas);
        return canvas.paths.get(0);
    }
}
