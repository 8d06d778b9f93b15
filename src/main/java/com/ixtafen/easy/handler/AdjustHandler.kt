/*
 * Reports a MAX ad's revenue to Adjust and keeps a running revenue total in SharedPrefs. Whenever
 * that total passes 0.1 USD, it sends a Total_Ads_Revenue_01 analytics event.
 */
package com.ixtafen.easy.handler

import android.content.Context
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.applovin.mediation.MaxAd
import com.ixtafen.lib.core.util.SharedPrefs
import com.ixtafen.lib.event.EventManager
import com.ixtafen.lib.log.IxtafenLog

object AdjustHandler {

    /**
     * @param type type值 interstitial banner native video
     */
    fun trackAdRevenue(context: Context, type: String, ad: MaxAd?) {
        // A null ad returns before anything is tracked or cached.
        if (null == ad) {
            return
        }

        val adRevenue = AdjustAdRevenue("applovin_max_sdk")
        adRevenue.setRevenue(ad.revenue, "USD")
        adRevenue.setAdRevenueNetwork(ad.networkName)
        adRevenue.setAdRevenueUnit(ad.adUnitId)
        adRevenue.setAdRevenuePlacement(ad.placement)
        Adjust.trackAdRevenue(adRevenue)
        //Event:Total_Ads_Revenue_01
        //cache
        val cache = SharedPrefs.getFloat("revenue_cache", 0F)
        val curr = (ad.revenue).toFloat()
        var total = cache + curr
        //通知"Total_Ads_Revenue_01"事件
        IxtafenLog.i("【太极】【${type}】当前价格=$curr,累计价格=$total")
        // The threshold is exclusive. A cache of 0.07 plus revenue of 0.05 gives about 0.12, which
        // is sent and then stored as 0. A cache of 0.04 plus 0.05 stores 0.09 and sends nothing.
        if (total > 0.1) {
            val bundle = Bundle()
            bundle.putDouble("value", total.toDouble())
            bundle.putString("currency", "USD")
            EventManager.logAnalyticsEvent(context, "Total_Ads_Revenue_01", bundle)
            total = 0F
        }
        SharedPrefs.putFloat("revenue_cache", total)
    }
}
