/*
 * Turns AdMob paid-event data into batched analytics events when the Taichi plugin flag is on.
 * reportAdValue is the entry point: it takes the AdValue carried by an AdInfo and feeds the same
 * impression to three accumulators. Each one adds the AdInfo's revenue price to a float total kept
 * in SharedPrefs, logs the running sum, and fires a Total_Ads_Revenue event once the sum passes
 * its threshold (0.1, 0.01 or 0.05), then resets the total to zero. Because the totals live in
 * SharedPrefs, they carry over between calls and between app runs.
 */
package com.ixtafen.lib.ad.ads;

import android.content.Context;
import android.os.Bundle;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.util.SharedPrefs;
import com.ixtafen.lib.event.EventManager;
import com.ixtafen.lib.log.IxtafenLog;
import com.google.android.gms.ads.AdValue;

public class AdmobRevenueTracker {

    /**
     * Reads the raw micro-unit value from the AdValue, and any other object, including null,
     * yields 0. Unlike the accumulators, this does not divide down to whole currency units.
     */
    public static double getRevenueMicros(AdInfo info) {
        Object obj = info.getObject();
        if (obj instanceof AdValue) {
            AdValue adValue = (AdValue) obj;
            return adValue.getValueMicros();
        }
        return 0;
    }

    private static void reportRevenue005(Context context, AdInfo adInfo, AdValue value) {
        // Example: a stored 0.03 plus a price of 0.025 gives 0.055, which passes 0.05, so one
        // event carries 0.055 and 0 is written back; a smaller sum is just stored for the next
        // impression.
        float cache = SharedPrefs.getFloat("ixtafen_sdk_revenue_cache_005", 0);
        // The amount added comes from the AdInfo's revenue price, not from the AdValue; the
        // AdValue only supplies the currency code.
        float cur = (float) adInfo.getRevenuePrice();
        String currency = value.getCurrencyCode();
        cache = cache + cur;
        StringBuilder infoMsg = new StringBuilder();
        infoMsg.append("【太极埋点】");
        infoMsg.append("【").append(adInfo.getType()).append("】");
        infoMsg.append(":当前价格=").append(cur).append("，累计价格=").append(cache);
        IxtafenLog.i(infoMsg.toString());
        if (cache > 0.05f) {
            Bundle bundle = new Bundle();
            bundle.putString("currency", currency);
            bundle.putDouble("value", cache);
            EventManager.logAnalyticsEvent(context, "Total_Ads_Revenue_005", bundle);
            cache = 0;
        }
        SharedPrefs.putFloat("ixtafen_sdk_revenue_cache_005", cache);
    }

    private static void reportRevenue001(Context context, AdInfo adInfo, AdValue value) {
        float cache = SharedPrefs.getFloat("ixtafen_sdk_revenue_cache_001", 0);
        float cur = (float) adInfo.getRevenuePrice();
        String currency = value.getCurrencyCode();
        cache = cache + cur;
        StringBuilder infoMsg = new StringBuilder();
        infoMsg.append("【太极埋点】");
        infoMsg.append("【").append(adInfo.getType()).append("】");
        infoMsg.append(":当前价格=").append(cur).append("，累计价格=").append(cache);
        IxtafenLog.i(infoMsg.toString());
        if (cache > 0.01f) {
            Bundle bundle = new Bundle();
            bundle.putString("currency", currency);
            bundle.putDouble("value", cache);
            EventManager.logAnalyticsEvent(context, "Total_Ads_Revenue_001", bundle);
            cache = 0;
        }
        SharedPrefs.putFloat("ixtafen_sdk_revenue_cache_001", cache);
    }

    /**
     * The key here has no suffix, and the AppLovin and Ralvodex trackers use the same key. Their
     * revenue adds into one shared total.
     */
    private static void reportRevenue01(Context context, AdInfo adInfo, AdValue value) {
        float cache = SharedPrefs.getFloat("ixtafen_sdk_revenue_cache", 0);
        float cur = (float) adInfo.getRevenuePrice();
        String currency = value.getCurrencyCode();
        cache = cache + cur;
        StringBuilder infoMsg = new StringBuilder();
        infoMsg.append("【太极埋点】");
        infoMsg.append("【").append(adInfo.getType()).append("】");
        infoMsg.append(":当前价格=").append(cur).append("，累计价格=").append(cache);
        IxtafenLog.i(infoMsg.toString());
        if (cache > 0.1f) {
            Bundle bundle = new Bundle();
            bundle.putString("currency", currency);
            bundle.putDouble("value", cache);
            EventManager.logAnalyticsEvent(context, "Total_Ads_Revenue_01", bundle);
            cache = 0;
        }
        SharedPrefs.putFloat("ixtafen_sdk_revenue_cache", cache);
    }

    public static void reportAdValue(Context context, AdInfo adInfo) {
        // With the flag off nothing is read or written, so the stored totals stay as they were.
        if (!IxtafenSdk2.getLocalConfig().getPluginConfig().isTaichi()) {
            return;
        }
        Object object = adInfo.getObject();
        if (object instanceof AdValue) {
            AdValue value = (AdValue) object;
            reportRevenue01(context, adInfo, value);
            reportRevenue001(context, adInfo, value);
            reportRevenue005(context, adInfo, value);
        }
    }
}
