/*
 * Callback that receives an error message, a script flag and a web view id.
 */
package com.bytedance.render.callback;

public interface ErrorListener {
    void onError(CharSequence errMsg,  boolean isJs,int webViewId);
}
