// Stand-in for the AppLovin MAX privacy settings (com.applovin.sdk.AppLovinPrivacySettings): no ad is
// personalised here, so the flags are only logged.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.i(AppLovinSdk.TAG, "hasUserConsent " + hasUserConsent);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        Log.i(AppLovinSdk.TAG, "isAgeRestrictedUser " + isAgeRestrictedUser);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        Log.i(AppLovinSdk.TAG, "doNotSell " + doNotSell);
    }
}
