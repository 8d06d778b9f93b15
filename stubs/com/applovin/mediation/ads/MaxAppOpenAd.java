// Stand-in for the AppLovin MAX app open ad (com.applovin.mediation.ads.MaxAppOpenAd); see FullscreenAd
// for what it does.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRequestListener;

public class MaxAppOpenAd extends FullscreenAd {

    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.APP_OPEN);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRequestListener(MaxAdRequestListener requestListener) {
        setRequestListener0(requestListener);
    }
}
