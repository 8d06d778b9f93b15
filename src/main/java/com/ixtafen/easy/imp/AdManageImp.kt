package com.ixtafen.easy.imp

import android.app.Activity

/**
 * Ad calls made by ad type ("banner", "interstitial", "video") rather than by unit.
 */
interface AdManageImp {

    fun getOnlineParam(key: String): String?

    fun getBannerHeight(): Int

    fun hasAd(adType: String): Boolean

    fun hideAd(adType: String, activity: Activity)

    fun loadAd(adType: String, activity: Activity)

    fun showAd(adType: String, activity: Activity): Boolean
}
