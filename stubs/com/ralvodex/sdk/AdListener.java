// Stand-in for the ralvodex ad SDK's listener (com.ralvodex.sdk.AdListener): every callback does
// nothing unless overridden.
package com.ralvodex.sdk;

import com.ralvodex.ads.model.AdBase;

public class AdListener {
    public void onAdStartLoad(AdBase adBase) {
    }

    public void onAdLoadSucceeded(AdBase adBase) {
    }

    public void onAdNoFound(AdBase adBase) {
    }

    public void onAdShow(AdBase adBase) {
    }

    public void onAdClicked(AdBase adBase) {
    }

    public void onRewarded(AdBase adBase) {
    }

    public void onAdClosed(AdBase adBase) {
    }

    public void onAdError(AdBase adBase, String message, Exception e) {
    }
}
