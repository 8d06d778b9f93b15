/*
 * Counts hot launches by timing the gap from the process stopping to it starting again. The stop
 * time comes from the monotonic elapsed-realtime clock and is reset once an event is sent.
 */
package com.ixtafen.ads

import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.ixtafen.sdkx.EventEndPoint

/**
 * Tracks a hot launch when the app returns to the foreground after at least 3 seconds in the background.
 */
internal class LifecycleObserver : LifecycleEventObserver {

    /**
     * With Long.MAX_VALUE, now minus this is negative. So a start with no earlier stop, or a
     * second start after one was already counted, never sends an event.
     */
    private var lastActiveTime = Long.MAX_VALUE
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event) {
            Lifecycle.Event.ON_STOP -> {
                lastActiveTime = SystemClock.elapsedRealtime()
            }
            Lifecycle.Event.ON_START -> {
                val now = SystemClock.elapsedRealtime()
                val deltaTime = now - lastActiveTime
                if (deltaTime >= 3000L) {
                    lastActiveTime = Long.MAX_VALUE
                    Analytics.trackEvent(EventEndPoint.YF, "counting", mapOf("target_key" to "hot_launch"))
                }
            }
            else -> {
            }
        }
    }
}
