// Stand-in for the AppLovin MAX waterfall info of a loaded ad (com.applovin.mediation).
package com.applovin.mediation;

public class MaxAdWaterfallInfo {
    private final long latencyMillis;

    public MaxAdWaterfallInfo(long latencyMillis) {
        this.latencyMillis = latencyMillis;
    }

    /** Time from the load request to the loaded ad. */
    public long getLatencyMillis() {
        return latencyMillis;
    }
}
