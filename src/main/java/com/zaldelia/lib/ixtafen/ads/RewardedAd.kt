/*
 * Runs the same load, reload and backoff cycle as the interstitial wrapper for a rewarded ad
 * obtained from MaxRewardedAd.getInstance, and also forwards reward grants to the adapters.
 */
package com.zaldelia.lib.ixtafen.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.zaldelia.lib.ixtafen.IxtafenApplication
import com.zaldelia.lib.ixtafen.ads2.AdManager2
import com.zaldelia.lib.ixtafen.model.AdInfo
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

internal class RewardedAd(id: String, activity: Activity): AdListenerBase(), MaxRewardedAdListener {

    /**
     * Assigned once in init, which also registers this object as its listener.
     */
    private val rewardedAd: MaxRewardedAd

    override val isAdReady: Boolean
        get() = rewardedAd.isReady
    override val adType: String
        get() = "Rewarded"

    private var retryCount = 0

    private val retryRunnable = Runnable {
        rewardedAd.loadAd()
    }

    init {
        rewardedAd = MaxRewardedAd.getInstance(id, activity).also {
            it.setListener(this)
            it.setRevenueListener {ad ->
                super.trackAdRevenue(ad)
            }
        }
        // No adapter is attached yet inside init, so the announcement in this first requestLoad
        // goes nowhere.
        requestLoad()
    }

    private fun requestLoad() {
        val adInfo = AdInfo().apply {
            adId = rewardedAd.adUnitId
            type = adType
            name = ""
            page = ""
        }

        // Every load is announced to the adapters as onAdHidden, with the unit id and type.
        listener?.onAdHidden(adInfo)
        secondaryListener?.onAdHidden(adInfo)
        rewardedAd.loadAd()
    }

    override fun destroy() {
        // Cancelling first keeps a queued retry from calling loadAd after destroy.
        IxtafenApplication.mainHandler.removeCallbacks(retryRunnable)
        rewardedAd.destroy()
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

        // A successful load resets the backoff to its shortest delay.
        retryCount = 0
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        super.onAdLoadFailed(adUnitId, error)

        // 如果广告加载失败了，那么重新加载一个新的广告
        retryCount++
        val retryDelay = TimeUnit.SECONDS.toMillis(
            2.0.pow(min(6, retryCount).toDouble()).toLong()
        )

        // Example: on the fourth consecutive failure the delay is 2^4 = 16 s; from the sixth
        // failure on it stays at 64 s.
        IxtafenApplication.mainHandler.postDelayed(retryRunnable, retryDelay)
    }

    /**
     * Video start and completion events are not forwarded.
     */
    override fun onRewardedVideoStarted(ad: MaxAd?) {
    }

    override fun onRewardedVideoCompleted(ad: MaxAd?) {
    }

    /**
     * A reward grant reaches the adapters as onAdClicked; the MaxReward itself is not passed on,
     * and a separate AdInfo is built for each adapter.
     */
    override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
        listener?.onAdClicked(AdManager2.toAdInfo(ad))
        secondaryListener?.onAdClicked(AdManager2.toAdInfo(ad))
    }

}
