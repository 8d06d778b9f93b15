/*
 * Sends ad requests by ad type to the handler and runs each request over every unit that the SDK
 * platform config lists for that type. assignAdUnit visits all units without stopping early and
 * reports whether any callback returned true. So hasAd, loadAd and showAd act on every matching
 * unit, not just the first one. A unit that already holds an ad is not loaded again.
 */
package com.ixtafen.easy.manager

import android.app.Activity
import com.ixtafen.easy.SDKEasy
import com.ixtafen.easy.handler.BaseHandler
import com.ixtafen.easy.imp.AdManageImp
import com.ixtafen.easy.info.AdUnit
import com.ixtafen.easy.utils.LogUtil

internal class AdManager(private val activity: Activity, private val adHandler: BaseHandler) : AdManageImp {

    // Runs function on every unit of this ad type; true if any call returned true.
    private fun String.assignAdUnit(function: (adUnit: AdUnit) -> Boolean): Boolean {
        var result = false
        SDKEasy.getSdkPlatformConfig().foreachUnit(this) {
            if (function(it)) result = true
        }
        return result
    }

    override fun getOnlineParam(key: String): String? {
        return adHandler.getOnlineParam(key)
    }

    override fun getBannerHeight(): Int {
        return adHandler.getBannerHeight(activity)
    }

    override fun hasAd(adType: String): Boolean {
        return adType.assignAdUnit {
            adHandler.hasAd(it, activity)
        }
    }

    /**
     * Uses the activity passed in here, not the one the manager holds.
     */
    override fun hideAd(adType: String, activity: Activity) {
        adType.assignAdUnit {
            adHandler.hideAd(it, activity)
            return@assignAdUnit false
        }
    }

    override fun loadAd(adType: String, activity: Activity) {
        adType.assignAdUnit {
            if (!adHandler.hasAd(it, activity)) {
                LogUtil.i("[loadAd]:$adType,${it.code}")
                adHandler.loadAd(it, activity)
                return@assignAdUnit true
            }
            return@assignAdUnit false
        }
    }

    /**
     * Preloads every unit that allUnit yields, across all types, if it does not hold an ad yet.
     */
    fun loadAd(activity: Activity) {
        LogUtil.i("[loadAd]:all")
        SDKEasy.getSdkPlatformConfig().allUnit {
            if (!adHandler.hasAd(it, activity)) {
                adHandler.loadAd(it, activity)
            }
        }
    }

    /**
     * Shows each unit that already holds an ad and starts a load for each one that does not.
     * Returns true if at least one unit was shown.
     */
    override fun showAd(adType: String, activity: Activity): Boolean {
        return adType.assignAdUnit {
            return@assignAdUnit if (adHandler.hasAd(it, activity)) {
                adHandler.showAd(it, activity)
                true
            } else {
                adHandler.loadAd(it, activity)
                false
            }
        }
    }
}
