// Stand-in for an AppLovin MAX ad (com.applovin.mediation.MaxAd): a placeholder ad served by the
// stand-in SDK itself, with no network behind it.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;
    private final MaxAdWaterfallInfo waterfall;

    public MaxAd(String adUnitId, MaxAdFormat format, double revenue, long latencyMillis) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
        this.waterfall = new MaxAdWaterfallInfo(latencyMillis);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    /** No placement is set by the callers. */
    public String getPlacement() {
        return null;
    }

    /** Revenue of this impression in USD. */
    public double getRevenue() {
        return revenue;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }
}
