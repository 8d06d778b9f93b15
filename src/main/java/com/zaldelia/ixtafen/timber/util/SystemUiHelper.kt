/*
 * Builds the decor-view system UI mask and window flags for the status and navigation bars,
 * choosing flags by API level and the caller's options. applyUiStyle either hands off to the
 * legacy path, which sets only the hide-navigation flag and writes a fixed mask on every
 * visibility change, or computes a mask, writes it to the decor view, sets up bar drawing on API
 * 21+ and installs a listener that writes the same mask back. storedUiFlags is separate shared
 * state that changes only through updateStoredUiFlags.
 */
package com.zaldelia.ixtafen.timber.util

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * 系统栏样式/可见性切换工具。
 */
object SystemUiHelper {
    /**
     * Last accepted flag value; readable anywhere, but written only by updateStoredUiFlags.
     */
    var storedUiFlags: Int = 0
        private set

    /**
     * Writes back the mask captured when the listener was installed, so a visibility change made
     * by the system is overridden; the visibility argument is not consulted.
     */
    private fun restoreUiFlags(window: Window, uiOpt: Int, visibility: Int) {
        window.decorView.systemUiVisibility = uiOpt
    }

    /**
     * 应用系统栏样式：
     * - statusBarColor: API 21+ 时设置的状态栏颜色；
     * - hideNavigation: API 23+ 时使用浅色状态栏图标；
     * - legacyMode: 仅隐藏导航栏，系统栏可见性变化时重新应用沉浸式标志；
     * - immersive: 额外隐藏导航栏。
     */
    fun applyUiStyle(
        window: Window,
        statusBarColor: Int = Color.TRANSPARENT,
        hideNavigation: Boolean = false,
        legacyMode: Boolean = false,
        immersive: Boolean = false
    ) {
        // Legacy mode returns early, so statusBarColor, hideNavigation and immersive are ignored
        // and no window flags are touched.
        if (legacyMode) {
            applyLegacyFlags(window)
            return
        }
        // Base mask: on API 21+ it is layout-stable, layout-fullscreen and immersive-sticky, plus
        // light status bar icons only when the API is 23+ and hideNavigation is true; below API 21
        // low-profile takes the place of immersive-sticky.
        val uiOpt = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hideNavigation) {
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            } else {
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        } else {
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE)
        }).let { opts ->
            val optsWithLight = opts
            // immersive adds both the layout flag and the hide flag for the navigation bar, so
            // content lays out beneath it and the bar is hidden.
            if (immersive) {
                (optsWithLight or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            } else {
                optsWithLight
            }
        }
        // This exact value is what the listener installed below captures and restores.
        window.decorView.systemUiVisibility = uiOpt

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent bar flags are cleared so that statusBarColor takes effect, and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the bar background.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The attributes are read, changed and assigned back so the window applies the
                // short-edges cutout mode on API 28+.
                val lp = window.attributes
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                window.attributes = lp
            }
            window.statusBarColor = statusBarColor
        }
        // Each call replaces any earlier listener on the decor view, including the one set by the
        // legacy path.
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            restoreUiFlags(window, uiOpt, visibility)
        }
    }

    private fun applyLegacyFlags(window: Window) {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            reapplyImmersiveFlags(window, visibility)
        }
    }

    private fun reapplyImmersiveFlags(window: Window, visibility: Int) {
        // A fixed mask chosen only by whether the API level is KITKAT or higher.
        val opt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            5894
        } else {
            1799
        }
        window.decorView.systemUiVisibility = opt
    }

    /**
     * Accepts only positive values that differ from the stored one and returns true when it stores
     * them. Example: stored 0, flags 4 gives true; 4 again gives false; 0 or a negative value
     * always gives false.
     */
    fun updateStoredUiFlags(flags: Int): Boolean {
        if (flags > 0 && flags != storedUiFlags) {
            storedUiFlags = flags
            return true
        }
        return false
    }

    /**
     * 便捷方法：设置状态栏颜色与图标深浅。
     */
    fun setStatusBarStyle(window: Window, statusBarColor: Int, lightStatusBarOverride: Boolean) {
        // lightStatusBarOverride is passed as hideNavigation, which in applyUiStyle selects light
        // status bar icons on API 23+; legacy and immersive stay at their false defaults.
        applyUiStyle(
            window = window,
            statusBarColor = statusBarColor,
            hideNavigation = lightStatusBarOverride
        )
    }
}
