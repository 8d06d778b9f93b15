// Stand-in for the AppLovin MAX ad formats (com.applovin.mediation.MaxAdFormat).
package com.applovin.mediation;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 0.0005);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", 0.005);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0.01);
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APPOPEN", 0.003);

    private final String displayName;
    /** What the stand-in network pays for one impression of this format, in USD. */
    private final double revenuePerImpression;

    private MaxAdFormat(String displayName, double revenuePerImpression) {
        this.displayName = displayName;
        this.revenuePerImpression = revenuePerImpression;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Full screen width in dp; a standard banner height, a leaderboard's on wide screens. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int widthDp = Math.round(metrics.widthPixels / metrics.density);
        return new AppLovinSdkUtils.Size(widthDp, widthDp >= 728 ? 90 : 50);
    }

    public double getRevenuePerImpression() {
        return revenuePerImpression;
    }
}
