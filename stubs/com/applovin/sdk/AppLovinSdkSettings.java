// Stand-in for the AppLovin MAX SDK settings (com.applovin.sdk.AppLovinSdkSettings).
package com.applovin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkSettings {
    private List<String> initializationAdUnitIds = new ArrayList<>();

    public AppLovinSdkSettings(Context context) {
    }

    public List<String> getInitializationAdUnitIds() {
        return initializationAdUnitIds;
    }

    /**
     * Stored only; AppLovinSdk.getInstance never reads it here.
     */
    public void setInitializationAdUnitIds(List<String> initializationAdUnitIds) {
        this.initializationAdUnitIds = initializationAdUnitIds;
    }
}
