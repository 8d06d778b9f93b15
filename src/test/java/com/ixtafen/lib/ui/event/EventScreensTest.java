/*
 * Checks the two event screens against events that are recorded into EventManager's collected info
 * before each test. The event screen's ExpandableListView has one group per collected event,
 * showing its state label. Each group's single child holds a nested ExpandableListView whose
 * groups are parameter names and whose children are their values. The checked screen is a
 * RecyclerView read through ConsolePluginsTest.rows, keyed by event title and mapped to its state
 * label.
 */
package com.ixtafen.lib.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixtafen.lib.event.EventManager;
import com.ixtafen.lib.ui.console.plugins.ConsolePluginsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {
    @Before
    public void start() {
        // judged against the app's event list, the asset "<EAS_APP_ID>.json" that the manifest names
        Map<String, Object> params = new HashMap<>();
        params.put("popup_id", "privacy");
        EventManager.getCollectInfo().addEvent("popup_window", params);
        EventManager.getCollectInfo().addEvent("button_click", params);
        // An empty map records an event with no parameters, which the second test opens.
        EventManager.getCollectInfo().addEvent("console_share", new HashMap<>());
    }

    @Test
    public void eventScreenJudgesEachCollectedEventAndOpensItsParameters() {
        IIxtafenEventActivity activity = Robolectric.buildActivity(IIxtafenEventActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.lisViewParent);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        Map<String, String> states = new HashMap<>();
        int open = -1;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // getGroupView is called directly on the adapter, so each group's texts are read
            // whether or not the list has laid that row out.
            View row = adapter.getGroupView(i, false, null, list);
            String name = ((TextView) row.findViewById(R.id.tvName)).getText().toString();
            states.put(name, ((TextView) row.findViewById(R.id.tvState)).getText().toString());
            // Remembers popup_window's group position for the click below; open stays -1 if the
            // event is absent.
            if (name.equals("popup_window")) open = i;
        }
        // Three labels are expected: popup_window passes, button_click does not, and console_share
        // is marked as not in the app's event list.
        assertEquals("通过", states.get("popup_window"));
        assertEquals("不通过", states.get("button_click"));
        assertEquals("未知埋点", states.get("console_share"));

        // A group's flat position comes from its packed position. Clicking at that position
        // expands the group, with open passed as the row id.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(open)), open);
        assertTrue(list.isGroupExpanded(open));
        // Child 0 of an expanded event group is the view that holds its parameter list.
        View parameters = adapter.getChildView(open, 0, true, null, list);
        ExpandableListAdapter values = ((ExpandableListView) parameters.findViewById(R.id.listView)).getExpandableListAdapter();
        assertEquals("popup_id", ((TextView) values.getGroupView(0, false, null, list).findViewById(R.id.tvName)).getText().toString());
        assertEquals("privacy", ((TextView) values.getChildView(0, 0, true, null, list).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void eventScreenOpensAnEventCollectedWithoutParameters() {
        IIxtafenEventActivity activity = Robolectric.buildActivity(IIxtafenEventActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.lisViewParent);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int open = -1;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View row = adapter.getGroupView(i, false, null, list);
            if (((TextView) row.findViewById(R.id.tvName)).getText().toString().equals("console_share")) open = i;
        }
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(open)), open);
        View parameters = adapter.getChildView(open, 0, true, null, list);
        // With no parameters, the nested list is present but has zero groups.
        assertEquals(0, ((ExpandableListView) parameters.findViewById(R.id.listView)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void checkedScreenListsTheAppsEventsWithTheirResult() throws Exception {
        IIxtafenEventCheckedActivity activity = Robolectric.buildActivity(IIxtafenEventCheckedActivity.class).setup().get();
        Map<String, String> states = new HashMap<>();
        ConsolePluginsTest.rows(activity, R.id.tvTitle).forEach((title, row) ->
                states.put(title, ((TextView) row.findViewById(R.id.tvState)).getText().toString()));
        // The map is keyed by title, so 13 is also the count of distinct event titles on the
        // screen.
        assertEquals(13, states.size());
        assertEquals("通过", states.get("popup_window"));
        assertEquals("不通过", states.get("button_click"));
        // ad_show is listed even though start did not record it, and its row shows the failing
        // label.
        assertEquals("不通过", states.get("ad_show"));

        activity.findViewById(R.id.ivBlack).performClick();
        assertTrue(activity.isFinishing());
    }
}
