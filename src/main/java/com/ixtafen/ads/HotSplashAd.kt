/*
 * Shows a splash ad each time the whole app process comes back to the foreground after being
 * stopped. It registers with the process lifecycle when constructed and leaves it when the hosting
 * activity is destroyed. The first ON_STOP calls
 * requestAd() once, and every ON_STOP sets a flag that the next ON_RESUME uses up by calling
 * show().
 */
package com.ixtafen.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.ixtafen.sdkx.AdListener

class HotSplashAd internal constructor(activity: Activity, adUnitId: String, listener: AdListener) :
        BaseSplashAd(activity, adUnitId, listener), LifecycleEventObserver {

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(a: Activity) {
                if (a !== activity) return
                ProcessLifecycleOwner.get().lifecycle.removeObserver(this@HotSplashAd)
                a.application.unregisterActivityLifecycleCallbacks(this)
            }
            override fun onActivityCreated(a: Activity, b: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
        })
    }

    private var requested = false
    private var pendingOnResume = false
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // show() runs only when a stop came before this resume, so the resume of the first
                // launch shows nothing.
                if (pendingOnResume) {
                    show()
                }
                pendingOnResume = false
            }
            Lifecycle.Event.ON_STOP -> {
                pendingOnResume = true
                // The first time the app goes to the background, start loading the ad
                if (!requested) {
                    requested = true
                    requestAd()
                }
            }
            else -> {

            }
        }
    }
}
