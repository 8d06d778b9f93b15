/*
 * Tips page of the feedback flow. After inflation it collects four radio buttons, an animation, a
 * text input and a submit button into package-private fields, shows loading while FeedbackManager
 * has no tips, and asks the manager to refresh. onShow repeats that refresh each time the page is
 * shown. Because the fields are package-private, classes in this package can reach them directly.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

public class FeedbackTipsPage extends RelativeLayout implements FeedbackPage {
    AppCompatRadioButton[] reasonButtons;
    FeedbackAnimView animView;
    EditText userInput;
    Button submitButton;

    public FeedbackTipsPage(Context context) {
        super(context);
    }

    public FeedbackTipsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackTipsPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both the post-inflation setup and onShow go through here, so each ends in a
     * FeedbackManager.refresh call.
     */
    private void refreshState() {
        FeedbackManager.getInstance().refresh();
    }

    private View findViewOrThrow(int id) {
        View view = findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("ID does not reference a View inside this View");
        }

        return view;
    }

    static int tipsLayoutId() {
        return R.layout.feedback_page_tips;
    }

    @Override
    public int getLayoutId() {
        return tipsLayoutId();
    }

    @Override
    public FeedbackTipsPage getPage() {
        return this;
    }

    @Override
    public void onShow() {
        refreshState();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor every field stays null and no manager call is made.
        if (isInEditMode()) {
            return;
        }
        reasonButtons = new AppCompatRadioButton[]{
                (AppCompatRadioButton) findViewOrThrow(R.id.feedback_reason_1),
                (AppCompatRadioButton) findViewOrThrow(R.id.feedback_reason_2),
                (AppCompatRadioButton) findViewOrThrow(R.id.feedback_reason_3),
                (AppCompatRadioButton) findViewOrThrow(R.id.feedback_reason_4)
        };

        animView = (FeedbackAnimView) findViewOrThrow(R.id.feedback_tips_anim);
        userInput = (EditText) findViewOrThrow(R.id.feedback_tips_user_input);
        submitButton = (Button) findViewOrThrow(R.id.feedback_submit);
        // Loading is shown while the tips list is empty; otherwise the animation is stopped.
        if (FeedbackManager.getInstance().getTips().isEmpty()) {
            animView.showLoading();
        } else {
            animView.stop();
        }
        refreshState();
    }
}
