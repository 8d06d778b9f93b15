/*
 * One shared controller drives a repeating 0-to-1 progress animation for every registered
 * listener. Adding a listener starts a background Timer if none is running. Each time the interval
 * passes (8000 ms), the Timer posts message 1001 to a main-looper Handler. The Handler runs an 800
 * ms linear ValueAnimator, and each of its frames is forwarded to all listeners. Removing the last
 * listener cancels the Timer, and the listener list is shared through the companion.
 */
package com.zaldelia.lib.ui.view.fabutton

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.animation.LinearInterpolator
import java.util.Timer
import java.util.TimerTask

class FaButtonController {

    companion object FaButtonCompanion {
        private val instance = FaButtonController()

        private val listeners: MutableList<FaButtonListener> = ArrayList()

        private var interval = 8000L

        private var animationDuration = 800L

        fun addListener(listener: FaButtonListener) {
            // Duplicate listeners are ignored, and startTimer does nothing while a timer already
            // exists.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
                instance.startTimer()
            }
        }

        fun removeListener(listener: FaButtonListener) {
            if (listeners.contains(listener)) {
                listeners.remove(listener)
                // The timer stops only once the list is empty, and a later addListener builds a
                // new one.
                if (listeners.isEmpty()) {
                    instance.stopTimer()
                }
            }
        }

    }

    private val updateHandler = UpdateHandler()

    private var timer: Timer? = null


    @SuppressLint("HandlerLeak")
    private inner class UpdateHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Runs on the main thread, which ValueAnimator needs because it must be started on
                // a Looper thread.
                1001 -> {
                    startAnimation()
                }
            }
        }
    }


    private fun startAnimation() {
        val valueAnim = ValueAnimator.ofFloat(0f, 1f)
        valueAnim.duration = animationDuration
        valueAnim.interpolator = LinearInterpolator()
        valueAnim.addUpdateListener { animation ->
            notifyProgress(animation.animatedValue as Float)
        }
        valueAnim.start()
    }


    private fun startTimer() {
        if (timer == null) {
            timer = Timer("fabutton")
            // The first tick comes after one interval and then repeats every interval. The task
            // runs on the Timer's own thread, so it hands off to the Handler.
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    updateHandler.sendEmptyMessage(1001)
                }

            }, interval, interval)
        }

    }

    private fun stopTimer() {
        // A cancelled Timer cannot be rescheduled, so it is cleared to let startTimer create a
        // fresh one.
        timer?.cancel()
        timer = null
    }


    private fun notifyProgress(progress: Float) {
        // Called once per animation frame with progress rising linearly from 0f to 1f.
        listeners.forEach {
            it.onProgress(progress)
        }
    }


}
