/*
 * Drives three console plugin screens under Robolectric: SDK versions, the check list and masked
 * keys. The rows helper is shared with the event and debug console tests. It waits for a screen's
 * RecyclerView to be filled, lays the list out tall enough to bind every row, and maps each row by
 * the text of one view. Tests that put entries into the static SdkVersions.versions map or into
 * IxtafenConsole's check lists remove them as soon as the rows are read.
 */
package com.ixtafen.lib.ui.console.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.easy.SDKEasy;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.SdkVersions;
import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.util.SharedPrefs;
import com.ixtafen.lib.ui.console.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConsolePluginsTest {

    /** Waits for the screen's list, filled off the main thread, and returns the rows by the text of textId. */
    public static Map<String, View> rows(Activity activity, int textId) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The loop idles the main looper every 20 ms until the adapter has items, and fails once 5
        // seconds pass. It has to wait because the list is filled off the main thread and the
        // result is posted back.
        for (long end = System.currentTimeMillis() + 5000; list.getAdapter().getItemCount() == 0; Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A 1000 by 20000 pixel layout puts every row on screen. findViewHolderForAdapterPosition
        // then returns a holder for each position, instead of null for rows that are off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Rows with the same text overwrite each other, so the map keeps the last one.
            rows.put(((TextView) row.findViewById(textId)).getText().toString(), row);
        }
        return rows;
    }

    private static CheckStatus check(String name, int state) {
        CheckStatus status = new CheckStatus();
        status.setName(name);
        status.setState(state);
        return status;
    }

    @Test
    public void versionScreenMarksAVersionThatDiffersFromTheStoredOne() throws Exception {
        // An entry with no stored version is shown as null followed by the current version, and
        // the warning color marks the difference.
        SdkVersions.versions.put("Adjust", "4.33.0");
        Activity activity = Robolectric.buildActivity(SdkVersionActivity.class).setup().get();
        Map<String, View> rows = rows(activity, R.id.tvTitle);
        SdkVersions.versions.remove("Adjust");
        assertTrue(rows.containsKey("风眼系列"));
        TextView adjust = rows.get("Adjust").findViewById(R.id.tvVersion);
        assertEquals("null -> 4.33.0", adjust.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.ixtafen_console_bg_ind_warn), adjust.getCurrentTextColor());

        // The back icon finishes the screen.
        activity.findViewById(R.id.ivBlack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkListScreenShowsFailuresFirst() throws Exception {
        // The states are 1, 0 and 2. The expected order puts state 2 first, then 0, then 1.
        CheckImp imp = () -> Arrays.asList(check("plugin_ok", 1), check("plugin_none", 0), check("plugin_bad", 2));
        IxtafenConsole.registerCheckList(imp);
        Activity activity = Robolectric.buildActivity(CheckListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Called only to wait for the list and bind its rows; the order is then read by adapter
        // position.
        rows(activity, R.id.tvTitle);
        List<String> order = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            String title = ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvTitle)).getText().toString();
            // Only this test's entries are kept, so checks registered elsewhere do not change the
            // compared order.
            if (title.startsWith("plugin_")) order.add(title);
        }
        IxtafenConsole.getAllCheckList().remove(imp);
        assertEquals(Arrays.asList("plugin_bad", "plugin_none", "plugin_ok"), order);
    }

    @Test
    public void keyScreenMasksTheKeysAndKeepsTheTicks() throws Exception {
        SDKEasy.init(RuntimeEnvironment.getApplication());
        // A 10-character id is shown with its first 2 and last 3 characters and 5 asterisks
        // between them.
        IxtafenSdk2.getLocalConfig().setIxtafenAppId("abcdefghij");
        Activity activity = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
        View row = rows(activity, R.id.tvTitle).get("ixtafen_app_id");
        assertEquals("ab*****hij", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());

        // Ticking a key's box stores its title plus _checked as true in the app preferences.
        row.findViewById(R.id.checkbox).performClick();
        assertTrue(SharedPrefs.getAppPrefs(activity).readBoolean("ixtafen_app_id_checked", false));
    }
}
