/*
 * A button with a checked flag that adds the platform checked state to its drawable state, so
 * state-list drawables can react to it. It also shows white text while checked and its original
 * text colors when cleared.
 */
package com.ixtafen.feedback.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

public class CheckedButton extends AppCompatButton {

    public CheckedButton(@NonNull Context context) {
        super(context);
    }

    public CheckedButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean checked = false;
    private ColorStateList uncheckedTextColors;

    {
        // Instance initializers run after the superclass constructor returns, so this captures the
        // text colors already resolved from XML attributes and style; setChecked(false) restores
        // exactly these.
        uncheckedTextColors = getTextColors();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved because mergeDrawableStates copies the checked state into the
        // array's free space, and without it there would be no room to merge into.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public void setChecked(boolean checked) {
        if (checked == this.checked) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
        if (checked) {
            setTextColor(Color.WHITE);
        } else {
            setTextColor(uncheckedTextColors);
        }
    }
}
