/*
 * A LinearLayout that paints its background color either directly or through a StateTintDrawable
 * built from a drawable resource. The resource id is read from the MultiLayout attributes in the
 * constructors, or set by the two-argument setBackgroundColor. While it is non-zero, every color
 * call goes to the one wrapper held in drawable, and that wrapper is reinstalled with
 * setBackground.
 */
package com.zaldelia.lib.ui.view.multiview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zaldelia.lib.ui.R;
import com.zaldelia.lib.ui.view.StateTintDrawable;

public class MultiLinearLayout extends LinearLayout {

    private int backgroundResId = 0;
    /**
     * Null until the first color call with a non-zero id. Afterwards it is reused, so a new id or
     * color is added to it rather than replacing it.
     */
    private StateTintDrawable drawable;

    public MultiLinearLayout(Context context) {
        super(context);
        initAttributes(null);
    }

    public MultiLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public MultiLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    @SuppressLint("CustomViewStyleable")
    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MultiLayout);
            if (ta.hasValue(R.styleable.MultiLayout_resId)) {
                backgroundResId = ta.getResourceId(R.styleable.MultiLayout_resId, 0);
            }
            if (ta.hasValue(R.styleable.MultiLayout_normalColor)) {
                setBackgroundColor(ta.getColor(R.styleable.MultiLayout_normalColor, Color.WHITE));
            } else if (backgroundResId != 0) {
                setBackgroundResource(backgroundResId);
            }
            // Recycling after the last read returns the TypedArray to the framework for reuse, so
            // no value may be read from it afterwards.
            ta.recycle();
        }
    }

    public void setBackgroundColor(int backgroundResId, int color) {
        this.backgroundResId = backgroundResId;
        setBackgroundColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        if (backgroundResId != 0) {
            if (drawable == null) {
                drawable = new StateTintDrawable(getContext().getResources().getDrawable(backgroundResId));
                drawable.setFallbackColor(color);
            } else {
                drawable.addStateDrawable(getContext().getResources().getDrawable(backgroundResId), color);
            }
            setBackground(drawable);
        } else {
            super.setBackgroundColor(color);
        }
    }
}
