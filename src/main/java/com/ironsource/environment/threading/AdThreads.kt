/*
 * Offers three execution targets: the main thread and two HandlerLooperThreads, each started and
 * given a handler when this object is first used. The post methods queue work with no delay.
 */
package com.ironsource.environment.threading

import android.os.Handler
import android.os.Looper

object AdThreads {

    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * initHandler must follow start, because the thread's looper exists only once it runs.
     */
    private val backgroundThread: HandlerLooperThread = HandlerLooperThread("isadplayer-background").apply {
        start()
        initHandler()
    }
    private val publisherThread: HandlerLooperThread = HandlerLooperThread("isadplayer-publisher-callbacks").apply {
        start()
        initHandler()
    }

    @JvmStatic
    fun getBackgroundLooper(): Looper = backgroundThread.looper

    fun postToMain(action: Runnable) {
        mainHandler.postDelayed(action, 0)
    }

    fun postToBackground(action: Runnable) {
        backgroundThread.postDelayed(action, 0)
    }

    fun postToPublisher(action: Runnable) {
        publisherThread.postDelayed(action, 0)
    }

}
