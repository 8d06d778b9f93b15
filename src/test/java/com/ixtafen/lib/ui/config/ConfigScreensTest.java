/*
 * Drives the debug config screens: the list of keys read through ConfigManager, and the AB test
 * screen whose values can be edited. Each test turns debug on and starts the AB test module, and
 * afterwards puts back the earlier debug flag. The row helper brings a RecyclerView row into view
 * and lays the list out so its view holder exists, letting tests read and tap rows.
 */
package com.ixtafen.lib.ui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.config.AbTestFacade;
import com.ixtafen.lib.config.ConfigManager;
import com.ixtafen.lib.config.IxtafenABTest;
import com.ixtafen.lib.core.IxtafenSdk2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigScreensTest {

    /**
     * Captured when the test instance is built, before start changes it, so restore can put the
     * process's value back.
     */
    private final boolean debug = IxtafenSdk2.getLocalConfig().isDebug();

    @Before
    public void start() {
        IxtafenSdk2.getLocalConfig().setDebug(true);
        IxtafenABTest.init(RuntimeEnvironment.getApplication(), true);
    }

    @After
    public void restore() {
        IxtafenSdk2.getLocalConfig().setDebug(debug);
    }

    /** Scrolls the row at position into view and returns its view. */
    static View row(RecyclerView list, int position) {
        // Scrolling alone does not bind the holder; the looper is drained and the list measured
        // and laid out at a fixed 1000 by 2000 so the row gets one.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void configScreenListsTheReadKeysAndATapShowsTheValue() {
        // Reading the key puts it in the reporter's list that the screen shows, with local as the
        // value recorded.
        ConfigManager.getString("screen_key", "local");
        IIxtafenConfigActivity activity = Robolectric.buildActivity(IIxtafenConfigActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Keys read by other tests may be listed too, so the row is found by key in the reporter's
        // order; the last match wins.
        int position = -1;
        for (int i = 0; i < ConfigManager.getReporter().getAll().size(); i++) {
            if (ConfigManager.getReporter().getAll().get(i).key.equals("screen_key")) position = i;
        }
        View row = row(list, position);
        assertEquals("screen_key", ((TextView) row.findViewById(R.id.tvKey)).getText().toString());
        // Rows start closed, with the value section gone until tapped.
        assertEquals(View.GONE, row.findViewById(R.id.llValue).getVisibility());

        row.performClick();
        // The row is fetched again after the tap, and the value section is read from that fresh
        // view.
        row = row(list, position);
        assertEquals(View.VISIBLE, row.findViewById(R.id.llValue).getVisibility());
        assertEquals("local", ((TextView) row.findViewById(R.id.tvValue2)).getText().toString());
    }

    @Test
    public void abTestScreenShowsTheTestsAndAnEditedValueIsServed() {
        // A value put through AbTestFacade is served by ConfigManager before the screen opens.
        AbTestFacade.putConfig("screen_test", "speed", "2");
        assertEquals("2", ConfigManager.getString("speed", "1"));
        IABTestActivity activity = Robolectric.buildActivity(IABTestActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View row = null;
        // Every row is visited and the one named screen_test kept, since tests put in by other
        // tests may be listed as well.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View candidate = row(list, i);
            if (((TextView) candidate.findViewById(R.id.tvName)).getText().toString().equals("screen_test")) row = candidate;
        }
        // The test put in by hand carries the screen's invalid label.
        assertEquals("无效", ((TextView) row.findViewById(R.id.tvValid)).getText().toString());
        // Each test row holds its own nested list of parameters, read with the same helper.
        RecyclerView parameters = row.findViewById(R.id.recyclerView);
        View parameter = row(parameters, 0);
        assertEquals("speed", ((TextView) parameter.findViewById(R.id.tvKey)).getText().toString());
        assertEquals("2", ((TextView) parameter.findViewById(R.id.tvValue)).getText().toString());

        // Tapping a parameter opens an edit dialog, and confirming 5 changes what ConfigManager
        // serves for speed with no idle.
        parameter.findViewById(R.id.llParameter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.etData)).setText("5");
        dialog.findViewById(R.id.btConfirm).performClick();
        assertEquals("5", ConfigManager.getString("speed", "1"));
    }

    @Test
    public void configScreenOpensAgainWithEveryRowClosed() {
        // Reading the key makes sure the list has a row at position 0 to open.
        ConfigManager.getString("screen_key", "local");
        ActivityController<IIxtafenConfigActivity> first =
                Robolectric.buildActivity(IIxtafenConfigActivity.class).setup();
        row(first.get().<RecyclerView>findViewById(R.id.recyclerView), 0).performClick();
        // The first screen is torn down after opening its first row, so an open row could carry
        // over only through state kept outside the activity.
        first.pause().stop().destroy();

        IIxtafenConfigActivity again = Robolectric.buildActivity(IIxtafenConfigActivity.class).setup().get();
        View row = row(again.findViewById(R.id.recyclerView), 0);
        // The new screen starts with row 0 closed.
        assertEquals(View.GONE, row.findViewById(R.id.llValue).getVisibility());
    }
}
