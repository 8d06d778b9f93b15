/*
 * Writes foreground state and a timestamp into the app state pool as lifecycle events arrive. Only
 * resume and pause are handled; other events are ignored.
 */
package com.ixtafen.pool

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import store.StoreManager
import store.StoreRegistry

class StatePoolLifecycleObserver : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if(event == Lifecycle.Event.ON_RESUME) { // 进入前台
            StatePools.appPool.putValue("resumeTime", System.currentTimeMillis())
            StatePools.appPool.putValue("foreground", true)
        } else if(event == Lifecycle.Event.ON_PAUSE) { // 退入后台
            // Pending store data is flushed on pause, before the pool is marked as background.
            StoreManager.shared.flush()
            StoreRegistry.shared.flush()
            // resumeTime is set on both resume and pause, so it holds the time of the latest
            // switch in either direction.
            StatePools.appPool.putValue("resumeTime", System.currentTimeMillis())
            StatePools.appPool.putValue("foreground", false)
        }
    }

}
