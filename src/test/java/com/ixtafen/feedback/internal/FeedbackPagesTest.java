/*
 * Robolectric tests that drive the feedback flow by clicking through a real activity. A new
 * FeedbackSession puts the start page in the container. A reason then either swaps in the main
 * form or opens the tips dialog. Submitting starts a mail intent and shows the finish page, and
 * finishing empties the container and clears the manager's session. Each test reads the current
 * page as the container's first child.
 */
package com.ixtafen.feedback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ixtafen.android.feedback.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackPagesTest {
    private Activity activity;
    private FrameLayout container;
    private FeedbackSession session;

    @Before
    public void startSession() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Creating the session is what places the start page in the container.
        session = new FeedbackSession(container);
    }

    @Test
    public void startPageReasonOpensTheFormForIt() {
        FeedbackStartPage start = (FeedbackStartPage) container.getChildAt(0);
        // Reason 1 replaces the start page with the main form titled "Game problem".
        start.findViewById(R.id.feedback_reason_1).performClick();

        FeedbackMainPage main = (FeedbackMainPage) container.getChildAt(0);
        assertEquals("Game problem", main.getTitle().getText().toString());
    }

    @Test
    public void tipsDialogSubmitsThePickedTipAndText() {
        // Reason 2 opens the tips dialog instead of replacing the page.
        container.getChildAt(0).findViewById(R.id.feedback_reason_2).performClick();
        // ShadowDialog keeps the most recently shown dialog, which is the tips dialog just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.feedback_reason_3).performClick();
        ((EditText) dialog.findViewById(R.id.feedback_tips_user_input)).setText("no coins");
        dialog.findViewById(R.id.feedback_submit).performClick();

        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The subject joins the reason's prefix with the picked tip.
        assertEquals("ads: No reward", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // startsWith is used because more text may follow the user's input.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("no coins"));
        assertFalse(dialog.isShowing());
        assertTrue(container.getChildAt(0) instanceof FeedbackFinishPage);
    }

    @Test
    public void mainPageSubmitsOnlyACompleteForm() {
        // Opens the main form without clicks, using the first reason the manager holds.
        session.onReasonSelected(FeedbackManager.getInstance().getReasons().iterator().next(), "Game problem", "Game problem");
        FeedbackMainPage.SubmitLayout form = ((FeedbackMainPage) container.getChildAt(0)).getCustomSubmitLayout();
        form.userInput.setText("stuck on level 3");
        form.contactInput.setText("");
        // With the contact field empty, the form counts as incomplete and no intent starts.
        form.submitButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        form.contactInput.setText("me@example.com");
        // Clicking the first screenshot card attaches one image, checked later as the single
        // EXTRA_STREAM item.
        form.shotCards[0].container.performClick();
        form.submitButton.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(1, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("problem: Game problem", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the user's text, a blank line, then the contact.
        assertEquals("stuck on level 3\n\nme@example.com", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void finishPageClosesTheSession() {
        // Reason 4 leads straight to the finish page.
        container.getChildAt(0).findViewById(R.id.feedback_reason_4).performClick();
        FeedbackFinishPage finish = (FeedbackFinishPage) container.getChildAt(0);
        finish.getFinishButton().performClick();

        assertEquals(0, container.getChildCount());
        // Finishing also clears the session held by the FeedbackManager singleton.
        assertNull(FeedbackManager.getInstance().getSession());
    }
}
