/*
 * Robolectric tests of the status store. A shared-preferences pool keeps values across instances,
 * value listeners hear only real changes, and the app status works out the days since install from
 * a stored date.
 */
package app.status;

import static org.junit.Assert.assertEquals;

import app.status.listener.ChangeListener;
import app.status.storage.MemoryStatusPool;
import app.status.storage.SharedPrefsStatusPool;
import app.status.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStatusTest {

    @Test
    public void aPoolValueSurvivesANewPoolOverTheSamePreferences() {
        // A context must be set before any shared-preferences pool is created.
        SharedPrefsStatusPool.setContext(RuntimeEnvironment.getApplication());
        new SharedPrefsStatusPool("test_pool").setInt("coins", 12);
        // A second instance over the same name reads 12, so the value lives in the preferences and
        // not in the first object.
        assertEquals(Integer.valueOf(12), new SharedPrefsStatusPool("test_pool").getInt("coins"));
    }

    @Test
    public void listenersHearEachChangeOnceAndTheInstallDateGivesTheDays() {
        List<String> heard = new ArrayList<>();
        ChangeListener listener = (key, newValue, oldValue, pool) -> heard.add(key + ":" + oldValue + "->" + newValue);
        StatusNotifier.INSTANCE.getValueListeners().addListener(listener);
        MemoryStatusPool pool = new MemoryStatusPool();
        pool.setString("mode", "a");
        // Setting the same value again must not notify, so three writes produce only two changes.
        pool.setString("mode", "a");
        pool.setString("mode", "b");
        // Removed before the assertion because StatusNotifier is a global singleton, and the
        // listener would otherwise stay registered.
        StatusNotifier.INSTANCE.getValueListeners().removeListener(listener);
        assertEquals(Arrays.asList("mode:null->a", "mode:a->b"), heard);

        // 3 × 24 × 3600 × 1000 = 259,200,000 ms; the L makes the product a long.
        Date threeDaysAgo = new Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        AppStatus.INSTANCE.setString("InstallDate", DateUtil.INSTANCE.getDateString(threeDaysAgo));
        // days is never set by the test; it is derived from InstallDate, three days back, giving
        // 3.
        assertEquals(Integer.valueOf(3), AppStatus.INSTANCE.getInt("days"));
    }
}
