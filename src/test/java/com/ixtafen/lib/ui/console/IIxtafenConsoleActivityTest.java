/*
 * Checks the debug console screen end to end under Robolectric. The open helper launches the
 * screen through IxtafenConsole.startConsoleActivity, resolves the intent against the manifest and
 * builds the resolved activity, so a wrong token and the accepted one can be compared. The first
 * test registers a service, a switch and a check list in IxtafenConsole's shared lists before
 * opening the screen. It removes them again once the screen has read them, then follows each row's
 * controls to their callbacks or started activities. The second test follows the more button's
 * dialog to the log line that one of its items writes.
 */
package com.ixtafen.lib.ui.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.ui.console.plugins.SdkVersionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IIxtafenConsoleActivityTest {

    /** Opens the console as the SDK's launcher does, with the given token. */
    private static IIxtafenConsoleActivity open(String token) {
        Application app = RuntimeEnvironment.getApplication();
        IxtafenConsole.startConsoleActivity(app, token);
        // getNextStartedActivity takes the intent that startConsoleActivity recorded on the
        // application, so the same intent is both resolved here and handed to buildActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager proves that the manifest maps this intent to the
        // console class, instead of only building the class directly.
        ActivityInfo console = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(IIxtafenConsoleActivity.class.getName(), console.name);
        // the link reaches the console from outside the app too
        assertTrue(console.exported);
        // setup runs create, start and resume, so the activity has already judged the token by the
        // time it is returned.
        return Robolectric.buildActivity(IIxtafenConsoleActivity.class, intent).setup().get();
    }

    private static CheckStatus check(String name, int state) {
        CheckStatus status = new CheckStatus();
        status.setName(name);
        status.setState(state);
        return status;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRegisteredRowsAndTheirControlsReachTheirCode() {
        // A service that reports a fixed name and content; its row is expected to show both,
        // joined by a space.
        ServiceImp service = () -> {
            ServiceStatus status = new ServiceStatus();
            status.setName("自定义服务");
            status.setContent("ok");
            status.setState(1);
            return status;
        };
        IxtafenConsole.registerService("custom", service);
        List<Boolean> changes = new ArrayList<>();
        IxtafenConsole.registerSwitch("测试开关", new SwitchCallback() {
            @Override
            public boolean onGet() {
                return false;
            }

            @Override
            public void onChange(boolean checked) {
                changes.add(checked);
            }
        });
        // Two checks with states 1 and 2; the screen must list the state 2 entry first, as the
        // indexOf comparison below checks.
        CheckImp checks = () -> Arrays.asList(check("ok", 1), check("broken", 2));
        IxtafenConsole.registerCheckList(checks);

        // Any token other than the accepted one makes the console finish during setup.
        assertTrue(open("wrong").isFinishing());
        IIxtafenConsoleActivity activity = open("36COW0Et45N9M5m8");
        // The registrations live in IxtafenConsole's static lists, so they are removed right after
        // the screen is built. The switch is taken off the end of its list because that is where
        // registerSwitch is expected to have appended it. Rows already on screen are unaffected,
        // as the asserts after this show.
        IxtafenConsole.getAllCustomService().remove(service);
        IxtafenConsole.getAllSwitch().remove(IxtafenConsole.getAllSwitch().size() - 1);
        IxtafenConsole.getAllCheckList().remove(checks);
        assertFalse(activity.isFinishing());
        ViewGroup services = activity.findViewById(R.id.layoutService);
        // The test takes the last child as the registered service's row.
        View custom = services.getChildAt(services.getChildCount() - 1);
        assertEquals("自定义服务 ok", text(custom, R.id.tvTitle) + " " + text(custom, R.id.tvKey));
        ViewGroup checkRows = activity.findViewById(R.id.layoutCheckList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < checkRows.getChildCount(); i++) titles.add(text(checkRows.getChildAt(i), R.id.tvTitle));
        assertTrue(titles.indexOf("broken") < titles.indexOf("ok"));

        ViewGroup switches = activity.findViewById(R.id.layoutSwitch);
        View added = switches.getChildAt(switches.getChildCount() - 1);
        assertEquals("测试开关", text(added, R.id.tvName));
        // onGet returns false, so the switch starts off and one click reports true to onChange.
        added.findViewById(R.id.switchCompat).performClick();
        assertEquals(Arrays.asList(true), changes);

        ViewGroup plugins = activity.findViewById(R.id.pluginLayout);
        View versions = null;
        // Plugins are found by their visible name; if none matches, versions stays null and the
        // click below throws.
        for (int i = 0; i < plugins.getChildCount(); i++) {
            if (text(plugins.getChildAt(i), R.id.tvName).equals("SDK版本")) versions = plugins.getChildAt(i);
        }
        versions.performClick();
        assertEquals(SdkVersionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreDialogOpensTheMediationDebugger() {
        IIxtafenConsoleActivity activity = open("36COW0Et45N9M5m8");
        // The more button shows a dialog. Its itemMax entry is checked only through the log line
        // it writes under the tag below.
        activity.findViewById(R.id.ivMore).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.itemMax).performClick();
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").stream().anyMatch(log -> log.msg.equals("showMediationDebugger")));
    }
}
