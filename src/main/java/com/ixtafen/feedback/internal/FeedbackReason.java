/*
 * A reason or tip the user can pick: its label, the category and detail recorded on the session
 * input, and where picking it leads (the form, the tips dialog or straight to the thanks page).
 */
package com.ixtafen.feedback.internal;

public final class FeedbackReason {
    static final int FORM = 0;
    static final int DIALOG = 1;
    static final int FINISH = 2;

    private final int labelResId;
    private final String category;
    private final String detail;
    private final int next;

    FeedbackReason(int labelResId, String category, String detail, int next) {
        this.labelResId = labelResId;
        this.category = category;
        this.detail = detail;
        this.next = next;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public String getCategory() {
        return category;
    }

    public String getDetail() {
        return detail;
    }

    public boolean needsDialog() {
        return next == DIALOG;
    }

    public boolean finishesFlow() {
        return next == FINISH;
    }
}
