/*
 * Callbacks an ad handler raises as one ad unit moves from load start through showing, click,
 * reward, revenue and close, with error text on failures.
 */
package com.ixtafen.easy.listener

import com.ixtafen.easy.info.AdInfo

interface HandlerAdListener {
    fun onAdStartLoad(adUnit: AdInfo)
    fun onAdLoaded(adUnit: AdInfo)
    fun onAdLoadFail(adUnit: AdInfo, error: String)
    fun onAdShowed(adUnit: AdInfo)
    fun onAdShowFail(adUnit: AdInfo, error: String)
    fun onAdClick(adUnit: AdInfo)
    fun onAdRewarded(adUnit: AdInfo)
    fun onAdRevenuePaid(adUnit: AdInfo)
    fun onAdClose(adUnit: AdInfo, canReward: Boolean)
    fun onAdError(adUnit: AdInfo, error: String)
}
