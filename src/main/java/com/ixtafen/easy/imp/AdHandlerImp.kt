/*
 * Contract that each ad platform handler implements: lifecycle forwarding, privacy consent, and
 * per-unit load, show, has and hide. onInit, getBannerHeight and getOnlineParam have defaults
 * (no-op, 0, null), so a platform without banners or remote config can leave them out.
 */
package com.ixtafen.easy.imp

import android.app.Activity
import android.content.Context

import com.ixtafen.easy.info.AdUnit

interface AdHandlerImp {

    fun onInit(activity: Activity) {

    }

    fun onCreate(activity: Activity)

    fun onResume(activity: Activity)

    fun onPause(activity: Activity)

    fun onDestroy(activity: Activity)

    fun agreePrivacy(context: Context)

    fun loadAd(adUnit: AdUnit, activity: Activity)

    fun showAd(adUnit: AdUnit, activity: Activity)

    fun hasAd(adUnit: AdUnit, activity: Activity) : Boolean

    fun hideAd(adUnit: AdUnit, activity: Activity)

    fun getBannerHeight(activity: Activity): Int {
        return 0
    }

    fun getOnlineParam(key: String): String? {
        return null
    }

}
