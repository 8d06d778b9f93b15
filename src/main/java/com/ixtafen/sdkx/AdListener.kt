/*
 * Callbacks for ad events. Shown, clicked, closed and rewarded must be implemented; the others do
 * nothing by default.
 */
package com.ixtafen.sdkx

interface AdListener {
    fun onAdRequest(ad: Ad) {}
    fun onAdLoaded(ad: Ad) {}
    fun onAdShown(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onAdClosed(ad: Ad)
    fun onAdRewarded(ad: Ad)
    fun onAdRevenue(ad: Ad) {}
    fun onAdFailedToLoad(ad: Ad, e: Exception) {}
    fun onAdFailedToShow(ad: Ad, e: Exception) {}
}
