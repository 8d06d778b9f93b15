/*
 * Hosts a Unity player as the activity's entire content view and forwards Android lifecycle,
 * memory, configuration, focus and input callbacks to it. The "unity" intent extra is rewritten
 * through the identity hook before the player is built, so subclasses can alter it first. Every
 * other override relies on unityPlayer having been created in onCreate. When Unity unloads, the
 * task is moved to the background instead of the activity finishing.
 */
package com.zaldelia.ixtafen.timber.ui.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

/**
 * <p>Unity对应的基础Activity；
 */
public class BaseUnityActivity extends AppCompatActivity implements IUnityPlayerLifecycleEvents {

    protected UnityPlayer unityPlayer;

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The extra is written back even when identity leaves it unchanged; a missing extra stays
        // null unless a subclass returns something else.
        final String unity = identity(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", unity);

        // The activity serves as both context and lifecycle listener, so it receives the unload
        // and quit callbacks below.
        unityPlayer = new UnityPlayer(this, this);
        setContentView(unityPlayer);
        unityPlayer.requestFocus();
    }

    // Hook for subclasses to adjust the "unity" intent extra before the player starts.
    protected String identity(String unity) {
        return unity;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replace the stored intent with the new one and pass it on to Unity.
        super.onNewIntent(intent);
        // Later getIntent calls return this new intent; identity is not applied here, so its
        // "unity" extra reaches the player unchanged.
        setIntent(intent);
        unityPlayer.newIntent(intent);
    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
        unityPlayer.destroy();
        super.onDestroy();
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        unityPlayer.onPause();
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        unityPlayer.onResume();
    }

    // Low Memory Unity
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        unityPlayer.lowMemory();
    }

    // Trim Memory Unity
    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the running-critical level triggers lowMemory; other trim levels go to super alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            unityPlayer.lowMemory();
        }
    }

    // Notify Unity of the configuration change.
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        unityPlayer.configurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
    }

    // Key events of type ACTION_MULTIPLE are injected into Unity directly.
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Other key actions go through normal view dispatch first and, if unhandled, reach
        // onKeyUp/onKeyDown below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return unityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return unityPlayer.onKeyUp(keyCode, event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return unityPlayer.onKeyDown(keyCode, event); }
    @Override public boolean onTouchEvent(MotionEvent event)          { return unityPlayer.onTouchEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)  { return unityPlayer.onGenericMotionEvent(event); }

    @Override public void onUnityPlayerUnloaded() {
        // Passing true moves the whole task back, whatever activity is at its root.
        moveTaskToBack(true);
    }

    @Override public void onUnityPlayerQuitted() {
    }

    @Override protected void onStart() {
        super.onStart();
        unityPlayer.onStart();
    }

    @Override protected void onStop() {
        super.onStop();
        unityPlayer.onStop();
    }
}
