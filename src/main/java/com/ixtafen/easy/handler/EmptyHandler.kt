/*
 * Fallback handler for an unrecognized platform: each call logs an error and does no ad work, so
 * the app keeps running without ads.
 */
package com.ixtafen.easy.handler

import android.app.Activity
import android.content.Context
import com.ixtafen.easy.info.AdUnit
import com.ixtafen.easy.utils.LogUtil

internal class EmptyHandler : BaseHandler() {

    override fun onCreate(activity: Activity) {
        LogUtil.e("[onCreate]Empty Handler")
    }

    override fun onResume(activity: Activity) {
        LogUtil.e("[onResume]Empty Handler")
    }

    override fun onPause(activity: Activity) {
        LogUtil.e("[onPause]Empty Handler")
    }

    /**
     * Calls super first, so a banner container set through onCreateBanner is still emptied.
     */
    override fun onDestroy(activity: Activity) {
        super.onDestroy(activity)
        LogUtil.e("[onDestroy]Empty Handler")
    }

    /**
     * Always false, so callers that check hasAd before showing will skip the show.
     */
    override fun hasAd(adUnit: AdUnit, activity: Activity): Boolean {
        LogUtil.e("[hasAd]Empty Handler")
        return false
    }

    override fun loadAd(adUnit: AdUnit, activity: Activity) {
        LogUtil.e("[loadAd]Empty Handler")
    }

    override fun showAd(adUnit: AdUnit, activity: Activity) {
        LogUtil.e("[showAd]Empty Handler")
    }

    override fun hideAd(adUnit: AdUnit, activity: Activity) {
        LogUtil.e("[hideAd]Empty Handler")
    }

    override fun agreePrivacy(context: Context) {
        LogUtil.e("[loadAd]Empty Handler")
    }

}
