/*
 * Function0 that AdManager2.init calls after SDK initialization; it forwards to the activity's
 * onAdInitComplete and returns null.
 */
package com.zaldelia.lib.ixtafen.ui;

import kotlin.jvm.functions.Function0;

public final class ActivityInitCallback implements Function0 {
    public final EWBaseAdActivity activity;

    public ActivityInitCallback(EWBaseAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        activity.onAdInitComplete();
        return null;
    }
}
