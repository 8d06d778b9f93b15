package com.zaldelia.lib.ui.tab;

import android.view.View;

/**
 * Callbacks receive the tab's custom view, which can be null for tabs without one.
 */
public interface TabSelectionListener {

    /**
     * Called when the selected state of the tab item has changed to selected state (true).
     *
     * @param tabItemView the selected tab item view.
     */
    void tabSelected(View tabItemView);

    /**
     * Called when the selected state of the tab item has changed to unselected state (false).
     *
     * @param tabItemView the un selected tab item view.
     */
    void tabUnselected(View tabItemView);

    /**
     * Called when a tab item that is already selected is chosen again by the user.
     *
     * @param tabItemView the tab item view which is already selected.
     */
    void tabReselected(View tabItemView);
}
