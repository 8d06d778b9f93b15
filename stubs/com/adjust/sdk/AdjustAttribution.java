// Stand-in for the Adjust SDK's attribution data (com.adjust.sdk:adjust-android).
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerName;
    public String adid;
}
