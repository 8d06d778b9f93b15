package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.TypedValue;

public final class FeedbackUtils {
    private FeedbackUtils() {
    }

    public static String getReasonText(Context context, int labelResId) {
        return context.getString(labelResId);
    }

    /**
     * The color the context's theme gives the attribute, or def when the theme has no color for it.
     */
    public static int resolveColor(Context context, int attr, int def) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return def;
    }
}
