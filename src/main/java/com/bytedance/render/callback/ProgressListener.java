/*
 * Callback told when work starts and then given integer progress updates.
 */
package com.bytedance.render.callback;

public interface ProgressListener {

    void onStart();

    void setTimeUpdate(int progress);
}
