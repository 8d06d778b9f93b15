/*
 * Callback for mute changes, progress ticks, text results tagged with source and web view id, and
 * completion.
 */
package com.bytedance.render.callback;

public interface RenderCallback {


    /**
     * @param isMute 是否静音
     */
    void setSoundMute(boolean isMute);

    void setTimeUpdate(int progress);

    void onTextResult(CharSequence data,int source,int webViewId);

    void onFinish();
}
