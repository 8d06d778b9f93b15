/*
 * Reports TopOn ad data in two ways. reportAtRevenue turns an ATAdInfo's eCPM into a
 * per-impression revenue and logs an ad_revenue event. reportVideoEvent sends Adjust events for
 * video ads from three mapped network codes. Neither method checks a plugin flag, and no totals
 * are kept.
 */
package com.ixtafen.lib.ad.ads;

import android.os.Bundle;

import com.anythink.core.api.ATAdInfo;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.event.EventManager;
import com.ixtafen.lib.event.analytics.AdjustHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class TopOnRevenueTracker {

    public static void reportAtRevenue(AdInfo adInfo) {
        ATAdInfo atAdInfo = asAtAdInfo(adInfo.getObject());
        if (atAdInfo != null) {
            double price = atAdInfo.getEcpm();
            Bundle bundle = new Bundle();
            bundle.putString("ad_type", adInfo.getType());
            bundle.putString("ad_provider", adInfo.getPlatform());
            bundle.putString("ad_currency", atAdInfo.getCurrency());
            // eCPM is per thousand impressions, so dividing by 1000 gives one impression's
            // revenue, rounded half-up to 6 decimals: an eCPM of 12.3456789 gives 0.0123456789,
            // logged as 0.012346.
            double rev = BigDecimal.valueOf(price / 1000).setScale(6, RoundingMode.HALF_UP).doubleValue();
            bundle.putDouble("revenue", rev);
            bundle.putString("ad_mediation", IxtafenSdk2.getPlatform());
            EventManager.logEvent("ad_revenue", bundle);
        }
    }

    public static void reportVideoEvent(String event, AdInfo adInfo) {
        if ("video".equals(adInfo.getType())) {
            String adnet = null;
            // Only platform codes 8, 28 and 15 are mapped; any other code leaves adnet null and
            // nothing is sent.
            if ("8".equals(adInfo.getPlatform())) {
                adnet = "Tencent";
            } else if ("28".equals(adInfo.getPlatform())) {
                adnet = "kuaishou";
            } else if ("15".equals(adInfo.getPlatform())) {
                adnet = "Toutiao";
            }
            if (adnet != null) {
                Map<String, String> eventParams = new HashMap<>();
                eventParams.put("ad_pid", adInfo.getCode());
                eventParams.put("ad_adtype", adInfo.getType());
                eventParams.put("ad_adnet", adnet);
                eventParams.put("ad_event", "1");
                // Unix time in whole seconds, matching the Ralvodex events.
                eventParams.put("ad_date", String.valueOf(System.currentTimeMillis() / 1000));
                AdjustHelper.trackEventWithParams(event, eventParams);
            }
        }
    }

    public static ATAdInfo asAtAdInfo(Object object) {
        // Returns null for null or any other type, which callers must check.
        if (object instanceof ATAdInfo) {
            return (ATAdInfo) object;
        }
        return null;
    }
}
