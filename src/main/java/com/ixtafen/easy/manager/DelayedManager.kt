/*
 * Schedules retries for each key on a Handler, with a wait that grows with that key's attempt
 * count. Each key keeps a Delayed counter in map until success removes it, so the next failure
 * starts counting again from zero. While a key's delayed call is pending, waitList holds the key
 * and further retry calls for it are only logged.
 */
package com.ixtafen.easy.manager

import android.os.Handler
import com.ixtafen.easy.utils.LogUtil

object DelayedManager {

    private val map = LinkedHashMap<String, Delayed>()

    fun retry(handler: Handler, key: String, function: () -> Unit) {
        if (!waitList.contains(key)) {
            map.getOrPut(key) {
                Delayed()
            }.retry(handler, key, function)
        } else {
            LogUtil.i("[DelayedManager][retry]:key=$key,is retrying!")
        }
    }

    fun success(key: String) {
        map.remove(key)
    }

    private class Delayed {
        var retryNum = 0

        /**
         * Attempts 0 to 2 wait 5 s, 3 to 4 wait 30 s, 5 to 9 wait 60 s, and later ones 120 s. For
         * example, the fourth retry (retryNum 3) waits 30000 ms.
         */
        private fun Int.getWaitTime(): Long {
            return when {
                this < 3 -> 5000
                this < 5 -> 30000
                this < 10 -> 60000
                else -> 120000
            }
        }

        fun retry(handler: Handler, key: String, function: () -> Unit) {
            val waitTime = retryNum.getWaitTime()
            LogUtil.i("[DelayedManager][retry]:key=$key,retryNum=$retryNum,waitTime=$waitTime")
            if (waitTime == 0L) {
                retryNum++
                function.invoke()
            } else {
                waitList.add(key)
                retryNum++
                handler.postDelayed({
                    waitList.remove(key)
                    function.invoke()
                }, waitTime)
            }
        }
    }

    private val waitList = ArrayList<String>()

    const val KEY_BANNER_LOAD = "banner_load"
    const val KEY_INTERSTITIAL_LOAD = "interstitial_load"
    const val KEY_VIDEO_LOAD = "video_load"
}
