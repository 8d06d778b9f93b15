/*
 * Hosts a Unity player full-screen inside a frame layout and passes activity lifecycle,
 * configuration, memory, focus, intent and input events on to it. onCreate lets a subclass rewrite
 * the "unity" intent extra through processIntentExtra, builds the player and frame, then calls
 * onPreLayout and onPostLayout back to back with that frame so a subclass can add its own views.
 * Every forwarding method uses the shared player field, which releasePlayer clears during
 * onDestroy.
 */
package com.zaldelia.ixtafen.timber.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

public class BasePlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    protected UnityPlayer unityPlayer;
    @Nullable
    private FrameLayout frameLayout = null;

    public void onPreLayout(ViewGroup frame) {
    }

    public void onPostLayout(ViewGroup frame) {
    }

    protected String processIntentExtra(String extra) {
        return extra;
    }

    /**
     * The field is cleared before quitting, so the reference is dropped even if removeAllViews or
     * quit throws. Any throwable is printed and swallowed, which lets onDestroy still reach
     * super.onDestroy.
     */
    private void releasePlayer() {
        UnityPlayer player = unityPlayer;
        unityPlayer = null;
        if (player != null) {
            try {
                player.removeAllViews();
                player.quit();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events are injected here. Other key events take the normal dispatch
        // path, which reaches onKeyDown and onKeyUp, and those inject them.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return unityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        unityPlayer.configurationChanged(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this call comes ahead of
        // setContentView below.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);

        // The processed value is written back into the activity's own intent, so later getIntent
        // calls see the rewritten extra.
        String cmdLine = processIntentExtra(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        unityPlayer = new UnityPlayer(this, this);

        frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.addView(unityPlayer);
        setContentView(frameLayout);
        onPreLayout(frameLayout);

        onPostLayout(frameLayout);

        unityPlayer.requestFocus();
    }

    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    public void onLowMemory() {
        super.onLowMemory();
        unityPlayer.lowMemory();
    }

    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        unityPlayer.newIntent(intent);
    }

    protected void onPause() {
        super.onPause();
        unityPlayer.pause();
    }

    protected void onResume() {
        super.onResume();
        unityPlayer.resume();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Lower trim levels go only to the superclass. Just the running-critical level is passed
        // to the player as low memory.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            unityPlayer.lowMemory();
        }
    }

    public void onUnityPlayerQuitted() {
    }

    public void onUnityPlayerUnloaded() {
        moveTaskToBack(true);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
    }
}
