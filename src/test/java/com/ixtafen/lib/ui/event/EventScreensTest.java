package com.ixtafen.lib.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.event.EventManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {
    /** The app's event list "<EAS_APP_ID>.json", served as the screens' asset. */
    static AssetManager assets;

    public static class EventScreen extends IIxtafenEventActivity {
        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    public static class CheckedScreen extends IIxtafenEventCheckedActivity {
        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    @Before
    public void start() throws Exception {
        File zip = File.createTempFile("assets", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/app1.json"));
            out.write(("{\"version\":\"1\",\"create_time\":1,\"app_id\":\"app1\",\"data\":{"
                    + "\"custom_event\":[\"console_open\",\"console_close\"],\"custom_prop\":{"
                    + "\"console_open\":[{\"f_en\":\"page\",\"f_zh\":\"页面\"}],"
                    + "\"console_close\":[{\"f_en\":\"stay\",\"f_zh\":\"停留\"}]}}}").getBytes("UTF-8"));
        }
        assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
        Bundle metaData = new Bundle();
        metaData.putString("EAS_APP_ID", "app1");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData = metaData;

        Map<String, Object> params = new HashMap<>();
        params.put("page", "home");
        EventManager.getCollectInfo().addEvent("console_open", params);
        EventManager.getCollectInfo().addEvent("console_close", params);
        EventManager.getCollectInfo().addEvent("console_share", new HashMap<>());
    }

    @Test
    public void eventScreenJudgesEachCollectedEventAndOpensItsParameters() {
        IIxtafenEventActivity activity = Robolectric.buildActivity(EventScreen.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.lisViewParent);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        Map<String, String> states = new HashMap<>();
        int open = -1;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View row = adapter.getGroupView(i, false, null, list);
            String name = ((TextView) row.findViewById(R.id.tvName)).getText().toString();
            states.put(name, ((TextView) row.findViewById(R.id.tvState)).getText().toString());
            if (name.equals("console_open")) open = i;
        }
        assertEquals("通过", states.get("console_open"));
        assertEquals("不通过", states.get("console_close"));
        assertEquals("未知埋点", states.get("console_share"));

        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(open)), open);
        assertTrue(list.isGroupExpanded(open));
        View parameters = adapter.getChildView(open, 0, true, null, list);
        ExpandableListAdapter values = ((ExpandableListView) parameters.findViewById(R.id.listView)).getExpandableListAdapter();
        assertEquals("page", ((TextView) values.getGroupView(0, false, null, list).findViewById(R.id.tvName)).getText().toString());
        assertEquals("home", ((TextView) values.getChildView(0, 0, true, null, list).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void checkedScreenListsTheAppsEventsWithTheirResult() {
        IIxtafenEventCheckedActivity activity = Robolectric.buildActivity(CheckedScreen.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("console_open 通过", ((TextView) first.findViewById(R.id.tvTitle)).getText() + " "
                + ((TextView) first.findViewById(R.id.tvState)).getText());
        assertEquals("console_close 不通过", ((TextView) second.findViewById(R.id.tvTitle)).getText() + " "
                + ((TextView) second.findViewById(R.id.tvState)).getText());

        activity.findViewById(R.id.ivBlack).performClick();
        assertTrue(activity.isFinishing());
    }
}
