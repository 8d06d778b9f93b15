/*
 * Reports AppLovin MAX ad revenue from the MaxAd held in an AdInfo. reportImpression sends one
 * ad_impression event per call when the Aro plugin flag is on. reportMaxAd, under the Taichi flag,
 * feeds the impression's revenue into three SharedPrefs-backed running totals that emit
 * Total_Ads_Revenue_01, _001 and _005 events past 0.1, 0.01 and 0.05 and then reset. All amounts
 * are tagged USD. getRevenue2 and getWaterfallLatency are plain readers that return 0 for anything
 * that is not a MaxAd.
 */
package com.ixtafen.lib.ad.ads;

import android.content.Context;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.util.SharedPrefs;
import com.ixtafen.lib.event.EventManager;
import com.ixtafen.lib.log.IxtafenLog;

public class AppLovinRevenueTracker {

    private static void reportRevenue01(Context context, MaxAd data, AdInfo adInfo) {
        // Example: a stored 0.06 plus a revenue of 0.05 is 0.11, above 0.1, so an event with 0.11
        // is sent and 0 is saved; 0.06 plus 0.03 would just be saved as 0.09.
        float cache = SharedPrefs.getFloat("ixtafen_sdk_revenue_cache", 0f);
        float cur = (float) data.getRevenue();
        cache = cache + cur;
        StringBuilder infoMsg = new StringBuilder();
        infoMsg.append("【广告价格-01】");
        infoMsg.append("【").append(adInfo.getType()).append("】");
        infoMsg.append(":当前价格=").append(cur).append("，累计价格=").append(cache);
        IxtafenLog.i(infoMsg.toString());
        if (cache > 0.1f) {
            Bundle bundle = new Bundle();
            bundle.putString("currency", "USD");
            bundle.putDouble("value", cache);
            EventManager.logAnalyticsEvent(context, "Total_Ads_Revenue_01", bundle);
            cache = 0;
        }
        SharedPrefs.putFloat("ixtafen_sdk_revenue_cache", cache);
    }

    public static void reportImpression(Context context, AdInfo adInfo) {
        // Unlike the accumulators, this sends the single impression's revenue unbatched, with its
        // unit id, format name and network name.
        if (!IxtafenSdk2.getLocalConfig().getPluginConfig().isAro()) {
            return;
        }
        Object object = adInfo.getObject();
        if (object instanceof MaxAd) {
            MaxAd data = (MaxAd) object;
            Bundle bundle = new Bundle();
            bundle.putString("ad_platform", "appLovin");
            bundle.putString("ad_unit_name", data.getAdUnitId());
            bundle.putString("ad_format", data.getFormat().getDisplayName());
            bundle.putString("ad_source", data.getNetworkName());
            bundle.putDouble("value", data.getRevenue());
            bundle.putString("currency", "USD");
            EventManager.logAnalyticsEvent(context, "ad_impression", bundle);
        }
    }

    public static void reportMaxAd(Context context, AdInfo adInfo) {
        if (!IxtafenSdk2.getLocalConfig().getPluginConfig().isTaichi()) {
            return;
        }
        // The same MaxAd feeds all three totals, which use separate keys, so one crossing its
        // threshold does not reset the others.
        Object object = adInfo.getObject();
        if (object instanceof MaxAd) {
            MaxAd data = (MaxAd) object;
            reportRevenue01(context, data, adInfo);
            reportRevenue001(context, data, adInfo);
            reportRevenue005(context, data, adInfo);
        }
    }

    public static double getRevenue2(AdInfo adInfo) {
        Object object = adInfo.getObject();
        // The null check returns the same 0 that the instanceof test below would give.
        if (object == null) {
            return 0d;
        }
        if (object instanceof MaxAd) {
            MaxAd data = (MaxAd) object;
            return data.getRevenue();
        }
        return 0d;
    }

    public static long getWaterfallLatency(AdInfo adInfo) {
        Object object = adInfo.getObject();
        if (object == null) {
            return 0L;
        }
        if (object instanceof MaxAd) {
            MaxAd data = (MaxAd) object;
            // Latency of the mediation waterfall that produced this ad, in milliseconds.
            return data.getWaterfall().getLatencyMillis();
        }
        return 0L;
    }

    private static void reportRevenue001(Context context, MaxAd data, AdInfo adInfo) {
        float cache = SharedPrefs.getFloat("ixtafen_sdk_revenue_cache_001", 0f);
        float cur = (float) data.getRevenue();
        cache = cache + cur;
        StringBuilder infoMsg = new StringBuilder();
        infoMsg.append("【广告价格-001】");
        infoMsg.append("【").append(adInfo.getType()).append("】");
        infoMsg.append(":当前价格=").append(cur).append("，累计价格=").append(cache);
        IxtafenLog.i(infoMsg.toString());
        // The comparison is strict: a total must exceed 0.01, so small revenues build up over
        // several impressions before one event is sent.
        if (cache > 0.01f) {
            Bundle bundle = new Bundle();
            bundle.putString("currency", "USD");
            bundle.putDouble("value", cache);
            EventManager.logAnalyticsEvent(context, "Total_Ads_Revenue_001", bundle);
            cache = 0;
        }
        SharedPrefs.putFloat("ixtafen_sdk_revenue_cache_001", cache);
    }

    private static void reportRevenue005(Context context, MaxAd data, AdInfo adInfo) {
        float cache = SharedPrefs.getFloat("ixtafen_sdk_revenue_cache_005", 0f);
        float cur = (float) data.getRevenue();
        cache = cache + cur;
        StringBuilder infoMsg = new StringBuilder();
        infoMsg.append("【广告价格-005】");
        infoMsg.append("【").append(adInfo.getType()).append("】");
        infoMsg.append(":当前价格=").append(cur).append("，累计价格=").append(cache);
        IxtafenLog.i(infoMsg.toString());
        // The 0.05 counter fires less often than the 0.01 one for the same revenue stream. For
        // example, five impressions of 0.012 trigger it once, at about 0.06, while the 0.01
        // counter fires on each of them.
        if (cache > 0.05f) {
            Bundle bundle = new Bundle();
            bundle.putString("currency", "USD");
            bundle.putDouble("value", cache);
            EventManager.logAnalyticsEvent(context, "Total_Ads_Revenue_005", bundle);
            cache = 0;
        }
        SharedPrefs.putFloat("ixtafen_sdk_revenue_cache_005", cache);
    }
}
