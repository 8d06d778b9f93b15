/*
 * The three steps that FeedbackIndicator draws: 0 the reason (general), 1 the scene and subtype
 * choice (select), 2 the form (submit).
 */
package com.ixtafen.feedback.view;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({0, 1, 2})
@Retention(RetentionPolicy.SOURCE)
public @interface State {
}
