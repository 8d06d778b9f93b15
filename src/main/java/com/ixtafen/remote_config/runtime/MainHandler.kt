/*
 * Shared main-looper handler with static shortcuts for posting and delayed posting; it can drop
 * messages instead of dispatching them.
 */
package com.ixtafen.remote_config.runtime

import android.os.Handler
import android.os.Looper
import android.os.Message

class MainHandler: Handler{
    companion object {

        /**
         * Created when the companion loads and bound to the main looper.
         */
        private val instance = MainHandler()

        fun getInstance(): MainHandler {
            return instance
        }

        /**
         * 延指定毫秒后执行
         */
        fun postDelayed2(r: Runnable, delayMillis: Long) {
            instance.postDelayed(r, delayMillis)
        }

        fun post2(r: Runnable) {
            instance.post(r)
        }

    }

    private var paused = false

    constructor(looper: Looper, callback: Callback?) : super(looper, callback)

    constructor() : this(Looper.getMainLooper(), null)

    override fun dispatchMessage(msg: Message) {
        // While paused, a message reaching dispatch is discarded rather than queued again, so its
        // posted runnable never runs.
        if (!paused) {
            super.dispatchMessage(msg)
        }
    }


    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }
}
