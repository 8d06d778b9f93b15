/*
 * A shared MAX listener for the ad formats. It turns each SDK callback into an AdInfo and forwards
 * it to a primary and then a secondary AdListenerAdapter, and it reports ad revenue to Adjust when
 * Adjust is enabled. Subclasses supply adType and isAdReady, and destroy drops both adapters.
 */
package com.zaldelia.lib.ixtafen.ads

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.zaldelia.lib.ixtafen.IxtafenApplication
import com.zaldelia.lib.ixtafen.ads2.AdManager2
import com.zaldelia.lib.ixtafen.listener.AdListenerAdapter
import com.zaldelia.lib.ixtafen.model.AdInfo

internal abstract class AdListenerBase : MaxAdListener {

    /**
     * Primary adapter; while it is null, events meant for it are dropped.
     */
    protected var listener: AdListenerAdapter? = null

    /**
     * 次级 Listener
     */
    var secondaryListener: AdListenerAdapter? = null

    fun setAdListener(listener: AdListenerAdapter?) {
        this.listener = listener
    }

    /**
     * Subclasses release their SDK object first and then call this.
     */
    open fun destroy() {
        secondaryListener = null
        listener = null
    }

    abstract val adType: String
    abstract val isAdReady: Boolean

    /**
     * Builds a USD revenue event tagged with the network, unit and placement of the MaxAd; it is
     * skipped when Adjust is off or the ad is null.
     */
    protected fun trackAdRevenue(ad: MaxAd?) {
        if (IxtafenApplication.isAdjustEnabled && ad != null) {
            val adRevenue = AdjustAdRevenue("applovin_max_sdk")
            adRevenue.setRevenue(ad.revenue, "USD")
            adRevenue.setAdRevenueNetwork(ad.networkName)
            adRevenue.setAdRevenueUnit(ad.adUnitId)
            adRevenue.setAdRevenuePlacement(ad.placement)
            Adjust.trackAdRevenue(adRevenue)
        }
    }

    override fun onAdLoaded(ad: MaxAd?) {
        // Events are forwarded only when the subclass reports it is ready; BannerAd always does.
        if (isAdReady) {
            val info = AdManager2.toAdInfo(ad)
            listener?.onAdRequested(info)
            secondaryListener?.onAdRequested(info)
        }
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        // 通过 onAdError 回调通知
        val info = AdInfo().apply {
            // A load failure comes with no MaxAd, so the info is built from the unit id (empty
            // when null) and adType, with empty name and page.
            adId = adUnitId ?: ""
            type = adType
            name = ""
            page = ""
        }
        // When the SDK error or its message is null, a message naming the ad type and the unit is
        // used instead.
        val exception = Exception(error?.message ?: "$adType  onAdLoadFailed:  adUnitId-> $adUnitId ")
        
        listener?.onAdError(info, exception)
        secondaryListener?.onAdError(info, exception)
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        val info = AdManager2.toAdInfo(ad)
        val exception = Exception(error?.message ?: "$adType  onAdDisplayFailed adUnitId->  ${ad?.adUnitId} ")
        
        // A display failure reaches the adapters through their onAdLoadFailed method.
        listener?.onAdLoadFailed(info, exception)
        secondaryListener?.onAdLoadFailed(info, exception)
    }

    /**
     * A single display event triggers both onAdDisplayed and onAdRewarded on each adapter, for
     * every format.
     */
    override fun onAdDisplayed(ad: MaxAd?) {
        val info = AdManager2.toAdInfo(ad)
        listener?.onAdDisplayed(info)
        secondaryListener?.onAdDisplayed(info)

        listener?.onAdRewarded(info)
        secondaryListener?.onAdRewarded(info)
    }

    /**
     * On hide, onAdExpired is forwarded first and onAdImpression second.
     */
    override fun onAdHidden(ad: MaxAd?) {
        val info = AdManager2.toAdInfo(ad)
        listener?.onAdExpired(info)
        secondaryListener?.onAdExpired(info)

        listener?.onAdImpression(info)
        secondaryListener?.onAdImpression(info)
    }

    /**
     * A click is forwarded to the adapters as onAdLoaded.
     */
    override fun onAdClicked(ad: MaxAd?) {
        val info = AdManager2.toAdInfo(ad)
        listener?.onAdLoaded(info)
        secondaryListener?.onAdLoaded(info)
    }
}
