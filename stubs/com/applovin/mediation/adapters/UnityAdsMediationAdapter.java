// Stand-in for the AppLovin MAX mediation adapter of Unity Ads (com.applovin.mediation.adapters): the
// in-house SDK looks for this class to know that MAX serves the ads; nothing of it is called.
package com.applovin.mediation.adapters;

public class UnityAdsMediationAdapter {
}
