/*
 * The banner form of the shared listener: it always reports itself ready and, on destroy, releases
 * any MaxAdView it holds before clearing the adapters. Expand and collapse events are ignored.
 */
package com.zaldelia.lib.ixtafen.ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.ads.MaxAdView

internal class BannerAd(id: String) : AdListenerBase(), MaxAdViewAdListener {

    /**
     * Null after destroy; destroy uses a null-safe call, so calling it twice does no harm.
     */
    private var bannerView: MaxAdView? = null

    private val adUnitId: String = id
    override val adType: String
        get() = "Banner"

    override val isAdReady: Boolean
        get() = true

    override fun destroy() {
        bannerView?.destroy()
        bannerView = null
        super.destroy()
    }

    override fun onAdExpanded(ad: MaxAd?) {
    }

    override fun onAdCollapsed(ad: MaxAd?) {
    }

}
