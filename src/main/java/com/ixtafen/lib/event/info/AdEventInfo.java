/*
 * Carries the fields of one ad analytics event and turns them into an Android Bundle, filled
 * through the nested Builder. The Builder creates one AdEventInfo up front and its setters write
 * straight into it. toBundle copies only fields that are set and non-empty, so absent values never
 * appear as keys, and mediation starts from the platform reported by IxtafenSdk2 unless a setter
 * replaces it.
 */
package com.ixtafen.lib.event.info;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.core.IxtafenSdk2;

public class AdEventInfo {
    @Nullable
    String adId;
    @Nullable
    String adType;
    @Nullable
    String adProvider;
    @Nullable
    String adUnit;
    @Nullable
    String flags;
    @Nullable
    String adMediation = IxtafenSdk2.getPlatform();
    @NonNull
    public final String eventName;

    public AdEventInfo(@NonNull String eventName) {
        this.eventName = eventName;
    }

    /**
     * Null and empty strings are skipped alike: with adId "x" and adType "", the bundle holds
     * ad_id only, plus ad_mediation if the platform value is non-empty.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (adId != null && !adId.isEmpty()) bundle.putString("ad_id", adId);
        if (adType != null && !adType.isEmpty()) bundle.putString("ad_type", adType);
        if (adProvider != null && !adProvider.isEmpty()) bundle.putString("ad_provider", adProvider);
        if (adUnit != null && !adUnit.isEmpty()) bundle.putString("ad_unit", adUnit);
        if (flags != null && !flags.isEmpty()) bundle.putString("flags", flags);
        if (adMediation != null && !adMediation.isEmpty()) bundle.putString("ad_mediation", adMediation);
        return bundle;
    }

    public static class Builder {
        private final AdEventInfo adEventInfo;

        public Builder(@NonNull String eventName) {
            adEventInfo = new AdEventInfo(eventName);
        }

        /**
         * Returns the same instance the setters write to, so a setter called after build still
         * changes that object.
         */
        public AdEventInfo build() {
            return adEventInfo;
        }

        public Builder setAdId(String adId) {
            adEventInfo.adId = adId;
            return this;
        }

        public Builder setAdMediation(String adMediation) {
            adEventInfo.adMediation = adMediation;
            return this;
        }

        public Builder setAdProvider(String adProvider) {
            adEventInfo.adProvider = adProvider;
            return this;
        }

        public Builder setAdType(String adType) {
            adEventInfo.adType = adType;
            return this;
        }

        public Builder setAdUnit(String adUnit) {
            adEventInfo.adUnit = adUnit;
            return this;
        }

        public Builder setFlags(String flags) {
            adEventInfo.flags = flags;
            return this;
        }

        /**
         * Overwrites flags, so this and setFlags replace each other and whichever runs last wins.
         */
        public Builder setHasAd(boolean hasAd) {
            if (hasAd) {
                setFlags("has_ad");
            } else {
                setFlags("no_ad");
            }
            return this;
        }
    }
}
