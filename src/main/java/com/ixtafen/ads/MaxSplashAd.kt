/*
 * Wraps an AppLovin MAX app open ad and passes its callbacks to the sdkx AdListener. A new load
 * starts whenever an ad is closed or fails to load. Construction loads right away and registers
 * for process lifecycle events, so the ad is offered each time the app returns from the
 * background. The MAX listener and loadIfIdle share loadIdle to decide when to reload.
 */
package com.ixtafen.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType

/**
 * A splash ad backed by an AppLovin MAX app open ad.
 * It also observes the process lifecycle to show the ad when the app comes back to the foreground.
 */
class MaxSplashAd internal constructor(
    private val activity: Activity,
    adUnitId: String,
    private val listener: AdListener
) :
    BaseMaxSplashAd(activity, adUnitId, listener),
    LifecycleEventObserver {

    /**
     * This fixed Ad is reported on load and show failures, where no loaded MaxAd is used. Request
     * callbacks copy it with the unit id that MAX passes.
     */
    private val ad = Ad(AdType.SPLASH, "applovinMax", adUnitId)
    // Set while a load request is pending; cleared once an ad has loaded or failed to show
    private var loadIdle = true
    private val appOpenAd = MaxAppOpenAd(adUnitId, activity.applicationContext).apply {
        setRevenueListener { maxAd ->
            listener.onAdRevenue(maxAd.toAd().copy(revenue = AdRevenue(maxAd.revenue, "USD")))
        }
        setRequestListener { listener.onAdRequest(ad.copy(adUnitId = it)) }
        setListener(object : MaxAdListener {
            override fun onAdClicked(maxAd: MaxAd) {
                listener.onAdClicked(maxAd.toAd())
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                listener.onAdFailedToShow(ad, Exception("errCode:${error.code} msg:${error.message}"))
                loadIdle = false
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
                listener.onAdShown(maxAd.toAd())
            }

            override fun onAdHidden(maxAd: MaxAd) {
                listener.onAdClosed(maxAd.toAd())
                loadIdle = true
                this@apply.loadAd()
            }

            override fun onAdLoadFailed(msg: String, error: MaxError) {
                listener.onAdFailedToLoad(ad, Exception("errCode:${error.code} msg:${error.message}"))
                loadIdle = true
                this@apply.loadAd()
            }

            override fun onAdLoaded(maxAd: MaxAd) {
                loadIdle = false
            }
        })
    }.apply {
        // The load runs after setListener, so callbacks for this first request are delivered. The
        // observer is added only after the ad object exists, and is removed when the hosting
        // activity is destroyed.
        loadAd()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this@MaxSplashAd)
        this@MaxSplashAd.activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(a: Activity) {
                if (a !== this@MaxSplashAd.activity) return
                ProcessLifecycleOwner.get().lifecycle.removeObserver(this@MaxSplashAd)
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

    override fun show(callback: ((AdResult) -> Unit)?) {
        // COMPLETE is sent as soon as showAd is posted to the UI thread, not when the ad is
        // closed.
        if (isReady()) {
            callback?.invoke(AdResult.COMPLETE)
            activity.runOnUiThread { appOpenAd.showAd() }
        } else {
            callback?.invoke(AdResult.FAIL)
            loadIfIdle()
        }
    }

    override fun loadIfIdle() {
        if (loadIdle) return
        appOpenAd.loadAd()
        loadIdle = true
    }

    private var pendingOnResume = false
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Uses ON_START, so the ad shows when the app becomes visible again after ON_STOP. The
            // first start after construction shows nothing.
            Lifecycle.Event.ON_START -> {
                if (pendingOnResume) {
                    show()
                }
                pendingOnResume = false
            }

            Lifecycle.Event.ON_STOP -> {
                pendingOnResume = true
            }

            else -> {

            }
        }
    }

    fun showWithDelay(delay: Long){
        // Readiness is checked again when the delay ends, so nothing shows if no ad has loaded by
        // then.
        handler.postDelayed({ if (isReady()) show() }, delay)
    }

    override fun isReady(): Boolean{
        return appOpenAd.isReady
    }
}
