/*
 * Wraps one MaxInterstitialAd that begins loading when constructed and loads again after each hide
 * or display failure. Load failures retry on the shared main handler with exponential backoff,
 * which a successful load resets, and destroy cancels any pending retry before releasing the SDK
 * object.
 */
package com.zaldelia.lib.ixtafen.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.zaldelia.lib.ixtafen.IxtafenApplication
import com.zaldelia.lib.ixtafen.model.AdInfo
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

internal class InterstitialAd(
    id: String, activity: Activity
): AdListenerBase() {

    private val interstitialAd = MaxInterstitialAd(id, activity)

    override val isAdReady: Boolean
        get() = interstitialAd.isReady

    override val adType: String
        get() = "Interstitial"

    private var retryCount = 0

    /**
     * A single Runnable instance, so that removeCallbacks in destroy can cancel a retry that is
     * still pending.
     */
    private val retryRunnable = Runnable {
        interstitialAd.loadAd()
    }

    init {
        // The listener and revenue callback are set before the first load, so no SDK callback is
        // missed.
        interstitialAd.let {
            it.setListener(this)
            it.setRevenueListener {ad ->
                super.trackAdRevenue(ad)
            }
        }
        // listener and secondaryListener are still null inside init, so the announcement in this
        // first requestLoad reaches no adapter.
        requestLoad()
    }

    private fun requestLoad() {
        val adInfo = AdInfo().apply {
            adId = interstitialAd.adUnitId
            type = adType
            name = ""
            page = ""
        }

        // Every load is announced to the adapters as onAdHidden, with the unit id and type.
        listener?.onAdHidden(adInfo)
        secondaryListener?.onAdHidden(adInfo)
        interstitialAd.loadAd()
    }

    override fun destroy() {
        // The retry is cancelled before the ad is destroyed, so the runnable cannot call loadAd on
        // a destroyed ad.
        IxtafenApplication.mainHandler.removeCallbacks(retryRunnable)
        interstitialAd.destroy()
        super.destroy()
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        super.onAdDisplayFailed(ad, error)
        // 如果广告展示失败了直接重新加载新的广告
        requestLoad()
    }

    override fun onAdHidden(ad: MaxAd?) {
        super.onAdHidden(ad)

        // 当广告关闭后重新加载新的广告
        requestLoad()
    }

    override fun onAdLoaded(ad: MaxAd?) {
        super.onAdLoaded(ad)

        // Reset so that the next failure again waits 2 s.
        retryCount = 0
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        super.onAdLoadFailed(adUnitId, error)

        // 如果广告加载失败了，那么重新加载一个新的广告
        retryCount++
        val retryDelay = TimeUnit.SECONDS.toMillis(
            2.0.pow(min(6, retryCount).toDouble()).toLong()
        )
        // The delay is 2^min(6, retryCount) seconds: the first failure waits 2 s, the third 8 s,
        // and the sixth and later 64 s.
        IxtafenApplication.mainHandler.postDelayed(retryRunnable, retryDelay)
    }
}
