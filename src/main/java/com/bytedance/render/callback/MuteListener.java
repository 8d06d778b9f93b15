/*
 * Callback that receives a single boolean to mute or unmute sound.
 */
package com.bytedance.render.callback;

public interface MuteListener {

    void setSoundMute(boolean isMute);
}
