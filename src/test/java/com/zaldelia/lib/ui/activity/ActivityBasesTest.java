/*
 * Checks the two activity base classes as templates: each subclass records its hook calls in a
 * list, and the tests assert the order in which setup drives them. BaseCompatFragmentActivity runs
 * parseIntent, initData, initViews, loadData, initListeners, while BaseCompatActivity runs
 * parseIntent, initViews, initListeners, initData, loadData. The fragment screen also registers a
 * click listener by id and counts clicks to check that a second click in quick succession is
 * dropped.
 */
package com.zaldelia.lib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.view.View;

import com.zaldelia.lib.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityBasesTest {

    public static class FragmentScreen extends BaseCompatFragmentActivity {
        final List<String> calls = new ArrayList<>();
        int clicks;

        @Override
        public int getLayoutId() {
            return R.layout.view_tab_pager;
        }

        @Override
        protected void parseIntent(Bundle bundle) {
            // Calls super first so the base class's own intent handling still runs; the record is
            // added after it.
            super.parseIntent(bundle);
            calls.add("parseIntent");
        }

        @Override
        protected void initData() {
            calls.add("initData");
        }

        @Override
        protected void initViews() {
            calls.add("initViews");
        }

        @Override
        protected void loadData(Bundle bundle) {
            calls.add("loadData");
        }

        @Override
        protected void initListeners() {
            calls.add("initListeners");
            // Registers view_line through the base class, which routes its clicks to onViewClick
            // below.
            setClickListenerById(R.id.view_line);
        }

        @Override
        protected void onViewClick(View view) {
            clicks++;
        }
    }

    public static class CompatScreen extends BaseCompatActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        public int getLayoutId() {
            return R.layout.view_tab_pager;
        }

        @Override
        protected void parseIntent(Bundle bundle) {
            super.parseIntent(bundle);
            calls.add("parseIntent");
        }

        @Override
        protected void initViews() {
            calls.add("initViews");
        }

        @Override
        protected void initListeners() {
            calls.add("initListeners");
        }

        @Override
        protected void initData(Bundle bundle) {
            calls.add("initData");
        }

        @Override
        protected void loadData() {
            calls.add("loadData");
        }
    }

    @Test
    public void fragmentTemplateRunsItsHooksInOrderAndGuardsFastClicksById() throws InterruptedException {
        FragmentScreen screen = Robolectric.buildActivity(FragmentScreen.class).setup().get();
        assertEquals(Arrays.asList("parseIntent", "initData", "initViews", "loadData", "initListeners"), screen.calls);

        View line = screen.findViewById(R.id.view_line);
        line.performClick();
        // The second click comes straight after the first and is not counted.
        line.performClick();
        assertEquals(1, screen.clicks);
        // After a 200 ms pause a third click counts again, so the guard window is shorter than
        // this sleep.
        Thread.sleep(200);
        line.performClick();
        assertEquals(2, screen.clicks);
    }

    @Test
    public void compatTemplateSetsItsLayoutAndRunsItsHooksInOrder() {
        CompatScreen screen = Robolectric.buildActivity(CompatScreen.class).setup().get();
        assertEquals(Arrays.asList("parseIntent", "initViews", "initListeners", "initData", "loadData"), screen.calls);
        // view_line is found, so the layout from getLayoutId was set as the content view.
        assertNotNull(screen.findViewById(R.id.view_line));
    }
}
