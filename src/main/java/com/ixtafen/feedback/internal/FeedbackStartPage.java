/*
 * First page of the feedback flow: it shows up to four reason buttons built from FeedbackManager's
 * reason list, with an animation that shows loading while that list is empty. onFinishInflate
 * collects the buttons and binds them, and onShow binds again so reasons present by then are
 * applied when the page is shown. Each click branches on the reason: prepare the session and open
 * a FeedbackDialog, jump straight to the thanks screen, or hand the reason to the session.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import dialog.FeedbackDialog;

public final class FeedbackStartPage extends RelativeLayout implements FeedbackPage {
    private Button[] reasonButtons;
    private FeedbackAnimView animView;

    public FeedbackStartPage(Context context) {
        super(context);
    }

    public FeedbackStartPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackStartPage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    static int startLayoutId() {
        return R.layout.feedback_page_start;
    }

    private View findViewOrThrow(int id) {
        View view = findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("ID does not reference a View inside this View");
        }

        return view;
    }

    /**
     * Returns without touching the buttons when no session exists. Reasons beyond the fourth are
     * ignored, and buttons without a reason keep their layout visibility; for example, two reasons
     * fill buttons 1 and 2 only.
     */
    private void bindReasons() {
        FeedbackManager manager = FeedbackManager.getInstance();
        FeedbackSession session = manager.getSession();
        if (session == null) {
            return;
        }

        // At most four reason buttons exist on this page
        int i = 0;
        for (FeedbackReason reason : manager.getReasons()) {
            Button button = reasonButtons[i];
            button.setVisibility(VISIBLE);
            button.setText(FeedbackUtils.getReasonText(session.context, reason.getLabelResId()));
            button.setOnClickListener(view -> onReasonClicked(reason, session, view));

            ++i;
            if (i >= 4) {
                break;
            }
        }

        // Stops the loading animation once reasons are present; an empty list leaves it running.
        if (!manager.getReasons().isEmpty()) {
            animView.stop();
        }
    }

    /**
     * The dialog and finishing branches both record category and detail on the session input
     * first; in the dialog branch, prepare is called before the reason is recorded.
     */
    private static void onReasonClicked(FeedbackReason reason, FeedbackSession session, View view) {
        if (reason.needsDialog()) {
            session.prepare();
            session.state.input.setReason(reason.getCategory(), reason.getDetail());

            new FeedbackDialog(view.getContext(), session, session.state.style).show();
        } else if (reason.finishesFlow()) {
            session.state.input.setReason(reason.getCategory(), reason.getDetail());
            session.showThanks();
        } else {
            // The detail is passed as both the second and third arguments.
            session.onReasonSelected(reason, reason.getDetail(), reason.getDetail());
        }
    }

    @Override
    public FeedbackStartPage getPage() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return startLayoutId();
    }

    @Override
    public void onShow() {
        bindReasons();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Edit mode skips everything that reads FeedbackManager, leaving the buttons and animation
        // unset.
        if (isInEditMode()) {
            return;
        }
        reasonButtons = new Button[]{
                (Button) findViewOrThrow(R.id.feedback_reason_1),
                (Button) findViewOrThrow(R.id.feedback_reason_2),
                (Button) findViewOrThrow(R.id.feedback_reason_3),
                (Button) findViewOrThrow(R.id.feedback_reason_4)
        };

        animView = (FeedbackAnimView) findViewOrThrow(R.id.feedback_start_anim);
        if (FeedbackManager.getInstance().getReasons().isEmpty()) {
            animView.showLoading();
        } else {
            animView.stop();
        }
        bindReasons();
    }
}
