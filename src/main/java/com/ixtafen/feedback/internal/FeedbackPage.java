/*
 * One page of the feedback flow: the view it is, the layout it is inflated from, and what it does
 * each time FeedbackSession shows it.
 */
package com.ixtafen.feedback.internal;

import android.view.View;

public interface FeedbackPage {
    View getPage();

    int getLayoutId();

    void onShow();
}
