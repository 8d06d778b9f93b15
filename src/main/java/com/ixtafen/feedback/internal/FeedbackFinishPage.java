/*
 * A RelativeLayout page shown at the end of the feedback flow. It gives its layout resource
 * through the FeedbackPage interface. Once inflation completes, it looks up its finish button and
 * animation view so other code can fetch them through the two getters. Those getters throw
 * NullPointerException if called before onFinishInflate has filled the fields, and onShow does
 * nothing.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.util.Objects;

public class FeedbackFinishPage extends RelativeLayout implements FeedbackPage {
    private Button finishButton;
    private FeedbackAnimView animView;

    public FeedbackFinishPage(Context context) {
        super(context);
    }

    public FeedbackFinishPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackFinishPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Throws NullPointerException with a fixed message when the id is absent, so a layout missing
     * an expected child fails during inflation rather than at first use.
     */
    private View findViewOrThrow(int id) {
        View view = findViewById(id);
        Objects.requireNonNull(view, "View is null");
        return view;
    }

    /**
     * Static so the layout id can be read without a page instance; getLayoutId delegates here.
     */
    static int finishLayoutId() {
        return R.layout.feedback_page_finish;
    }

    @NonNull
    public Button getFinishButton() {
        Objects.requireNonNull(finishButton, "Call must be after onFinishInflate.");
        return finishButton;
    }

    @NonNull
    public FeedbackAnimView getAnimView() {
        Objects.requireNonNull(animView, "Call must be after onFinishInflate.");
        return animView;
    }

    @Override
    public int getLayoutId() {
        return finishLayoutId();
    }

    @Override
    public FeedbackFinishPage getPage() {
        return this;
    }

    @Override
    public void onShow() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        finishButton = (Button) findViewOrThrow(R.id.feedback_finish_button);
        animView = (FeedbackAnimView) findViewOrThrow(R.id.feedback_finish_anim);
    }
}
