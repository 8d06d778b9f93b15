/*
 * HandlerThread that posts tasks to its own looper; until initHandler runs, postDelayed does
 * nothing because the handler is null.
 */
package com.ironsource.environment.threading

import android.os.Handler
import android.os.HandlerThread

class HandlerLooperThread(name: String) : HandlerThread(name) {

    private var handler: Handler? = null

    fun initHandler() {
        handler = Handler(looper)
    }

    fun postDelayed(task: Runnable, delayMillis: Long) {
        handler?.postDelayed(task, delayMillis)
    }
}
