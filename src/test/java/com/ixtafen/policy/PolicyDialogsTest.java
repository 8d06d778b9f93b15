/*
 * Tests the policy dialogs that EwPolicySDK shows over a plain activity: the privacy prompt in its
 * type 1 and type 2 forms, the exit confirmation reached by disagreeing, the network-error dialog
 * and the health tips for minors. Each test starts the runtime offline with empty stored flags. It
 * then acts through click, which taps a view in the latest dialog and runs the main looper, and
 * reads the calls list that the shared AcceptCallback fills. The disagree exit reaches the
 * callback through onShow, so that method records disagree.
 */
package com.ixtafen.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.widget.TextView;

import com.ixtafen.policy.dialog.HealthTipsDialog;
import com.ixtafen.policy.dialog.PolicyExitConfirmDialog;
import com.ixtafen.policy.dialog.PrivacyDialog;
import com.ixtafen.policy.g.AcceptCallback;
import com.ixtafen.policy.util.SafeURLSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PolicyDialogsTest {

    private Activity activity;
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private final AcceptCallback callback = new AcceptCallback() {
        @Override
        public void onShow() {
            calls.add("disagree");
        }

        @Override
        public void onAccept() {
            calls.add("accept");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // start2 restores the (empty) stored flags, so no consent is left over from another test
        PolicyTestSupport.startOffline(activity.getApplication(), 2);
    }

    private static Dialog click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // Idling runs the work that the click posted to the main looper, so dialog changes and
        // callbacks are in place before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void privacyDialogShowsSafeLinksAndAcceptStoresConsent() {
        // Dialog type 2 accepts without a consent tick; show3 shows it as a PrivacyDialog.
        EwPolicySDK.createPromptBuilder(activity).setDialogType(2)
                .setState(EwPolicySDK.DisagreeState.OnBottom).setListener(callback).show3();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        Spanned msg = (Spanned) ((TextView) dialog.findViewById(R.id.ew_policy_private_policy_msg)).getText();
        // Links in the message are SafeURLSpan spans. Their URL uses the ew scheme with the app's
        // package as host, and the first one ends in /private.
        SafeURLSpan[] links = msg.getSpans(0, msg.length(), SafeURLSpan.class);
        assertEquals("ew://" + activity.getPackageName() + "/private", links[0].getURL());

        assertFalse(EwPolicySDK.isPolicyAccepted());
        // Accepting reports to the callback, stores consent and closes the dialog.
        click(R.id.ew_policy_accept);
        assertEquals(List.of("accept"), calls);
        assertTrue(EwPolicySDK.isPolicyAccepted());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void regionOneAcceptNeedsTheConsentTick() {
        EwPolicySDK.createPromptBuilder(activity).setDialogType(1)
                .setState(EwPolicySDK.DisagreeState.OnBottom).setListener(callback).show3();
        // With type 1, accept does nothing until the tick is set: there is no callback and no
        // consent, and the dialog is still shown.
        Dialog dialog = click(R.id.ew_policy_accept);
        assertTrue(dialog.isShowing());
        assertTrue(calls.isEmpty());
        assertFalse(EwPolicySDK.isPolicyAccepted());

        dialog.findViewById(R.id.ew_policy_check).performClick();
        click(R.id.ew_policy_accept);
        assertEquals(List.of("accept"), calls);
        assertTrue(EwPolicySDK.isPolicyAccepted());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void disagreeOpensExitConfirmWhoseBackReturnsAndExitReportsDisagree() {
        EwPolicySDK.createPromptBuilder(activity).setDialogType(2)
                .setAction(EwPolicySDK.DisagreeAction.ShowDialog).setListener(callback).show3();
        // With the ShowDialog action, disagree hides the prompt and shows a
        // PolicyExitConfirmDialog whose exit text is the ew_policy_exit_game_gp string.
        Dialog privacy = click(R.id.ew_policy_disagree);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof PolicyExitConfirmDialog && confirm.isShowing());
        assertFalse(privacy.isShowing());
        assertEquals(activity.getString(R.string.ew_policy_exit_game_gp),
                ((TextView) confirm.findViewById(R.id.ew_policy_exit)).getText().toString());

        // Back closes the confirmation and shows the prompt again, without any callback.
        click(R.id.ew_policy_back);
        assertTrue(privacy.isShowing());
        assertFalse(confirm.isShowing());
        assertTrue(calls.isEmpty());

        // Disagree followed by exit reaches the callback once.
        click(R.id.ew_policy_disagree);
        click(R.id.ew_policy_exit);
        assertEquals(List.of("disagree"), calls);
    }

    @Test
    public void networkErrorSettingsButtonOpensSettings() {
        EwPolicySDK.createDisagreeBuilder(activity).show();
        // The settings button starts the system settings action and closes the dialog.
        Dialog dialog = click(R.id.ew_policy_goto_setting);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void healthTipsShowForAMinorOutsidePlayTimeAndCloseRunsTheListener() {
        PolicyTestSupport.makeMinor(activity);
        // For a minor, 15:00 on a weekday is outside play time, so showPolicyDialog shows the
        // health tips and returns true.
        PolicyTestSupport.setTrustedTime(activity, 2024, 0, 8, 15, 0); // a Monday, 15:00 in GMT+8
        assertTrue(EwPolicySDK.showPolicyDialog(activity, () -> calls.add("tips")));
        assertTrue(ShadowDialog.getLatestDialog() instanceof HealthTipsDialog);
        // While the tips are up, a second call returns false, and its listener never adds to
        // calls, as the assert after the close shows.
        assertFalse(EwPolicySDK.showPolicyDialog(activity, () -> calls.add("twice")));

        click(R.id.ew_policy_i_know);
        assertEquals(List.of("tips"), calls);
        // Closing clears the shown-once flag, so the tips can appear again.
        assertFalse(HealthTipsDialog.Companion.isShownOnce());
    }

    @Test
    public void regionOneDialogTakesTheToastActionWhichExitsOnASecondTap() throws InterruptedException {
        // Region 1 gives the prompt with the consent tick text and takes the toast action.
        EwPolicySDK.INSTANCE.setRegion(1);
        EwPolicySDK.createPromptBuilder(activity).setAction(EwPolicySDK.DisagreeAction.ShowToast)
                .setListener(callback).show3();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ew_policy_check_text));
        // The first disagree only shows the exit tip toast. A second tap at least 500 ms later
        // reports disagree.
        click(R.id.ew_policy_disagree);
        assertEquals(activity.getString(R.string.ew_policy_exit_policy_tip),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(calls.isEmpty());
        Thread.sleep(500); // the toast window is timed by the wall clock
        click(R.id.ew_policy_disagree);
        assertEquals(List.of("disagree"), calls);

        // other regions have no toast action and confirm instead
        EwPolicySDK.createPromptBuilder(activity).setDialogType(2)
                .setAction(EwPolicySDK.DisagreeAction.ShowToast).setListener(callback).show3();
        // This time the latest dialog is the confirmation instead of a toast.
        click(R.id.ew_policy_disagree);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PolicyExitConfirmDialog);
    }
}
