/*
 * Callback that receives a single int for a selection.
 */
package com.ixtafen.lib.sdk.callback;

public interface IntSelectionListener {
    void onSelected(int which);
}
