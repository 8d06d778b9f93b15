/*
 * Open base class whose ad lifecycle callbacks all do nothing, so subclasses override only the
 * events they need; the two failure callbacks also receive the exception.
 */
package com.zaldelia.lib.ixtafen.listener

import com.zaldelia.lib.ixtafen.model.AdInfo

open class AdListenerAdapter {

    open fun onAdLoaded(adInfo: AdInfo) {}

    open fun onAdLoadFailed(adInfo: AdInfo, exception: Exception) {}

    open fun onAdDisplayed(adInfo: AdInfo) {}

    open fun onAdClicked(adInfo: AdInfo) {}

    open fun onAdHidden(adInfo: AdInfo) {}

    //激励广告
    open fun onAdRewarded(ad: AdInfo) {}

    open fun onAdImpression(adInfo: AdInfo) {}

    open fun onAdRequested(adInfo: AdInfo) {}

    open fun onAdExpired(adInfo: AdInfo) {}

    open fun onAdError(adInfo: AdInfo, exception: Exception) {}
}
