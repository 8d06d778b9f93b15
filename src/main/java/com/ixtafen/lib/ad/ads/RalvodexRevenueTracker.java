/*
 * Handles ads from the Ralvodex SDK in two ways. reportAdsData, gated on the Taichi plugin flag,
 * turns an AdsData score into revenue by dividing it by 1000. It adds that revenue to two
 * SharedPrefs totals, which send Total_Ads_Revenue_01 above 0.1 and Total_Ads_Revenue_02 above
 * 0.01 and then reset. reportEvent works on its own: it builds a string parameter map from an
 * AdBase and sends it to Adjust under the caller's event name.
 */
package com.ixtafen.lib.ad.ads;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.util.SharedPrefs;
import com.ixtafen.lib.event.EventManager;
import com.ixtafen.lib.event.analytics.AdjustHelper;
import com.ixtafen.lib.log.IxtafenLog;
import com.ralvodex.ads.model.AdBase;
import com.ralvodex.nads.model.AdsData;

import java.util.HashMap;
import java.util.Map;

/**
 * Accumulates Ralvodex revenue and forwards ad events to Adjust.
 */
public class RalvodexRevenueTracker {

    /**
     * Maps null or empty to an empty string, so the four basic ad fields never put null into the
     * Adjust parameters.
     */
    private static String nullToEmpty(@Nullable String text) {
        return text == null || text.isEmpty() ? "" : text;
    }

    private static void reportRevenue01(Context context, AdInfo adInfo, AdsData data) {
        float cache = SharedPrefs.getFloat("ixtafen_sdk_revenue_cache", 0f);
        // Example: a score of 80 gives 0.08; added to a stored 0.03 it makes 0.11, which exceeds
        // 0.1, so 0.11 is sent and the total restarts at 0.
        float cur = (float) (data.score / 1000.0);
        cache = cache + cur;
        StringBuilder infoMsg = new StringBuilder();
        infoMsg.append("【太极埋点】");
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

    /**
     * 广告数据上报
     *
     * @param eventName 数据上报的埋点
     * @param adInfo    广告详情
     */
    public static void reportEvent(String eventName, AdInfo adInfo) {
        // Only an ad of this SDK is reported; an ad of another network (a MaxAd) is skipped.
        if (!(adInfo.getObject() instanceof AdBase)) {
            return;
        }
        AdBase ad = (AdBase) adInfo.getObject();
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("ad_pid", nullToEmpty(ad.adId));
        eventParams.put("ad_adtype", nullToEmpty(ad.type));
        eventParams.put("ad_adnet", nullToEmpty(ad.name));
        eventParams.put("ad_page", nullToEmpty(ad.page));
        eventParams.put("ad_event", "1");
        // Event time as Unix seconds, taken from the current clock rather than from any time on
        // the ad.
        eventParams.put("ad_date", String.valueOf(System.currentTimeMillis() / 1000));
        eventParams.put("enc_ecpm", ad.getExt("fb_encryption_cpm"));
        eventParams.put("ecpm", ad.getExt("ecmp"));
        AdjustHelper.trackEventWithParams(eventName, eventParams);
    }

    private static void reportRevenue02(Context context, AdInfo adInfo, AdsData data) {
        float cache = SharedPrefs.getFloat("ixtafen_sdk_revenue_cache_02", 0f);
        // Same score-to-revenue conversion as the 01 total, but this counter has its own key and
        // fires past 0.01; for example, a single score of 15 (0.015) sends an event at once.
        float cur = (float) (data.score / 1000.0);
        cache = cache + cur;
        StringBuilder infoMsg = new StringBuilder();
        infoMsg.append("【太极埋点-02】");
        infoMsg.append("【").append(adInfo.getType()).append("】");
        infoMsg.append(":当前价格=").append(cur).append("，累计价格=").append(cache);
        IxtafenLog.i(infoMsg.toString());
        if (cache > 0.01f) {
            Bundle bundle = new Bundle();
            bundle.putString("currency", "USD");
            bundle.putDouble("value", cache);
            EventManager.logAnalyticsEvent(context, "Total_Ads_Revenue_02", bundle);
            cache = 0;
        }
        SharedPrefs.putFloat("ixtafen_sdk_revenue_cache_02", cache);
    }

    public static void reportAdsData(Context context, AdInfo adInfo) {
        if (!IxtafenSdk2.getLocalConfig().getPluginConfig().isTaichi()) {
            return;
        }
        Object object = adInfo.getObject();
        // Only revenue data of this SDK is counted; an ad of another network is skipped.
        if (object instanceof AdsData) {
            // Both totals get the same impression, so one call can send zero, one or two events.
            AdsData data = (AdsData) object;
            reportRevenue01(context, adInfo, data);
            reportRevenue02(context, adInfo, data);
        }
    }
}
