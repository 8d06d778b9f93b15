package com.zaldelia.lib.ui.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.Hashtable;
import java.util.Map;

/**
 * A state list drawable that applies one tint while any listed state is present and a fallback
 * tint otherwise.
 */
public class StateTintDrawable extends StateListDrawable {

    private Map<Integer, Integer> tintStates = new Hashtable<>();
    private int tintColor;
    private int fallbackColor = Integer.MIN_VALUE;

    /**
     * The constructor, must use this.
     */
    public StateTintDrawable(Drawable drawable) {
        // The empty state set matches every state, so this drawable is the default.
        this.addState(new int[]{}, drawable);
    }

    /**
     * Adds a drawable and uses the given color as the default color filter.
     */
    public void addStateDrawable(Drawable drawable, int tintColor) {
        // The MAX_VALUE key turns on the fallback branch in onStateChange.
        tintStates.put(Integer.MAX_VALUE, Integer.MAX_VALUE);
        this.fallbackColor = tintColor;
        this.addState(new int[]{}, drawable);
    }

    /**
     * Default color filter when no state is matched.
     */
    public void setFallbackColor(int color) {
        tintStates.put(Integer.MAX_VALUE, Integer.MAX_VALUE);
        fallbackColor = color;
        // Applied at once so the fallback shows without waiting for a state change.
        onStateChange(this.getState());
    }

    @Override
    public boolean isStateful() {
        // Always true, so onStateChange runs even if no state drawables vary.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean stateful = false;
        for (int state : states) {
            if (tintStates.containsKey(state)) {
                stateful = true;
                break;
            }
        }
        if (stateful) {
            super.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        } else if (tintStates != null && tintStates.containsKey(Integer.MAX_VALUE)) {
            super.setColorFilter(fallbackColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            super.clearColorFilter();
        }
        // The state-list lookup still runs after the filter is chosen. Every drawable here is added
        // for the empty state set, which the lookup matches at the first one, so the last one
        // added is selected after it.
        return super.onStateChange(states) | selectDrawable(getStateCount() - 1);
    }
}
