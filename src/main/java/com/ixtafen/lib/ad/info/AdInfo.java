package com.ixtafen.lib.ad.info;

import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.ads.AdmobRevenueTracker;
import com.ixtafen.lib.ad.ads.AppLovinRevenueTracker;
import com.ixtafen.lib.core.detect.SdkDetector;

/**
 * Holds one ad's unit code, platform, type, currency and revenue; the revenue is filled in lazily
 * on first read.
 */
public class AdInfo {

    private String code;

    private String platform;

    @Nullable private Object object;

    /**
     * -1 marks the revenue as not yet resolved; setting it back to -1 makes the next
     * getRevenuePrice call resolve it again.
     */
    private double revenuePrice = -1;

    private String type;

    private String revenueCurrencyCode;


    /**
     * Get the ad unit code.
     *
     * @return the ad unit code.
     */
    public String getCode() {
        return code;
    }

    /**
     * Get the low-level ad object.
     *
     * @return the ad object, may be null.
     */
    public Object getObject() {
        return object;
    }

    /**
     * Get the advertising platform.
     *
     * @return the advertising platform.
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * Get the currency of the ad unit.
     *
     * @return the currency.
     */
    public String getRevenueCurrencyCode() {
        return revenueCurrencyCode;
    }

    /**
     * Get the revenue of the ad unit; when not set, it is resolved once from the available SDK.
     *
     * @return the revenue.
     */
    public double getRevenuePrice() {
        // Resolves only while the value is -1. A tracker that returns -1 leaves it unresolved, so
        // the next call asks again.
        if (revenuePrice == -1) {
            // The AppLovin check comes first, so when both adapters are present the AppLovin
            // tracker is used.
            if (SdkDetector.hasApplovinUnityAdapter()) {
                revenuePrice = AppLovinRevenueTracker.getRevenue2(this);
            } else if (SdkDetector.hasUnityAdapter()) {
                double micros = AdmobRevenueTracker.getRevenueMicros(this);
                revenuePrice = micros == -1 ? -1 : micros / 1_000_000d;
            } else {
                // With neither adapter present the price becomes 0, and it is never resolved again
                // unless reset to -1.
                revenuePrice = 0;
            }
        }
        return revenuePrice;
    }

    /**
     * Get the ad unit type.
     *
     * @return the ad unit type.
     */
    public String getType() {
        return type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRevenueCurrencyCode(String revenueCurrencyCode) {
        this.revenueCurrencyCode = revenueCurrencyCode;
    }

    public void setRevenuePrice(double revenuePrice) {
        this.revenuePrice = revenuePrice;
    }

    public void setType(String type) {
        this.type = type;
    }
}
