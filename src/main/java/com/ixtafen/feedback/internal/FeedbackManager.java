/*
 * Holds what the feedback pages share: the running session, the reasons of the start page, the
 * tips of the tips dialog, and the contact the user typed, kept for the next session.
 */
package com.ixtafen.feedback.internal;

import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FeedbackManager {
    private static final FeedbackManager INSTANCE = new FeedbackManager();

    private final List<FeedbackReason> reasons = new ArrayList<>();
    private final List<FeedbackReason> tips = new ArrayList<>();
    FeedbackSession session;
    public String contact = "";

    private FeedbackManager() {
    }

    public static FeedbackManager getInstance() {
        return INSTANCE;
    }

    @Nullable
    public FeedbackSession getSession() {
        return session;
    }

    public Collection<FeedbackReason> getReasons() {
        return reasons;
    }

    public Collection<FeedbackReason> getTips() {
        return tips;
    }

    /**
     * Fills the reasons and the tips while they are empty.
     */
    public void refresh() {
        if (reasons.isEmpty()) {
            reasons.add(new FeedbackReason(R.string.feedback_reason_problem, "problem", "Game problem", FeedbackReason.FORM));
            reasons.add(new FeedbackReason(R.string.feedback_reason_ads, "ads", "Ads", FeedbackReason.DIALOG));
            reasons.add(new FeedbackReason(R.string.feedback_reason_idea, "suggestion", "Suggestion", FeedbackReason.FORM));
            reasons.add(new FeedbackReason(R.string.feedback_reason_like, "rating", "Like", FeedbackReason.FINISH));
        }
        if (tips.isEmpty()) {
            tips.add(new FeedbackReason(R.string.feedback_tip_many, "ads", "Too many ads", FeedbackReason.FORM));
            tips.add(new FeedbackReason(R.string.feedback_tip_close, "ads", "Ad does not close", FeedbackReason.FORM));
            tips.add(new FeedbackReason(R.string.feedback_tip_reward, "ads", "No reward", FeedbackReason.FORM));
            tips.add(new FeedbackReason(R.string.feedback_tip_other, "ads", "Other", FeedbackReason.FORM));
        }
    }
}
