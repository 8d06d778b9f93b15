/*
 * Called with the activity when the console opens.
 */
package com.ixtafen.lib.console.imp;

import android.app.Activity;

/**
 * 控制台打开时回调
 */
public interface LauncherCallback {
    void onCreate(Activity activity);
}
