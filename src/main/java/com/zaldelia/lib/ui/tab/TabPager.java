/*
 * A ViewPager whose swiping can be turned off: while disabled it neither intercepts nor consumes
 * touches, so they go to child and parent views instead.
 */
package com.zaldelia.lib.ui.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TabPager extends ViewPager {

    private boolean scrollEnabled = true;

    public TabPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The short-circuit skips super entirely while disabled, so ViewPager tracks no drag state
        // from these events.
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onTouchEvent(event);
    }

    public void setIsScroll(boolean enable) {
        this.scrollEnabled = enable;
    }
}
