/*
 * Posts tasks either to the main thread or to a background HandlerLooperThread, which is started
 * with its handler on first use of this object, either at once or after a delay in milliseconds.
 */
package com.ironsource.environment.threading

import android.os.Handler
import android.os.Looper

object MainThreadPoster {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val backgroundThread = HandlerLooperThread("background").apply {
        start()
        initHandler()
    }


    @JvmStatic
    fun removeCallbacks(action: Runnable) {
        // Removes only tasks queued on the main handler, not those on the background thread.
        mainHandler.removeCallbacks(action)
    }

    @JvmStatic
    fun postMainDelayed(action: Runnable, delayedTimeMs: Long) {
        mainHandler.postDelayed(action, delayedTimeMs)
    }

    @JvmStatic
    fun postBackgroundDelayed(action: Runnable, delayedTimeMs: Long) {
        backgroundThread.postDelayed(action, delayedTimeMs)
    }

    fun postToMain(action: Runnable) {
        MainThreadPoster.postMainDelayed(action, 0)
    }

    fun postToBackground(action: Runnable) {
        MainThreadPoster.postBackgroundDelayed(action, 0)
    }
}
