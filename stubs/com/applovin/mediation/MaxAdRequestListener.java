// Stand-in for the AppLovin MAX ad request listener (com.applovin.mediation.MaxAdRequestListener).
package com.applovin.mediation;

public interface MaxAdRequestListener {
    void onAdRequestStarted(String adUnitId);
}
