/*
 * Ad operations with do-nothing defaults, so an implementation overrides only what it supports.
 * Unless overridden, hasAd reports false and bannerHeight is 0.
 */
package com.ixtafen.sdkx

import android.app.Activity

interface AdsComponent {

    val bannerHeight: Int get() = 0

    fun showAd(type: AdType, callback: ((Boolean) -> Unit)? = null) {

    }

    fun hasAd(type: AdType): Boolean {
        return false
    }

    fun showNative(params: NativeAdParams) {

    }

    fun hideNative() {

    }

    /**
     * By default gravity is ignored and the banner goes through showAd with no callback.
     */
    fun showBanner(gravity: Int) {
        showAd(AdType.BANNER, null)
    }

    fun hideBanner() {

    }

    fun disableAd(type: AdType?) {

    }

    fun setAdListener(adListener: AdListener) {

    }

    fun showDebugger(activity: Activity) {

    }
}
