// Stand-in for the TopOn (AnyThink) ad info (com.anythink.core.api.ATAdInfo): the app serves no TopOn ads;
// the revenue tracker only reads these two values when an ad info of this type is handed to it.
package com.anythink.core.api;

public class ATAdInfo {
    private final double ecpm;
    private final String currency;

    public ATAdInfo(double ecpm, String currency) {
        this.ecpm = ecpm;
        this.currency = currency;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getCurrency() {
        return currency;
    }
}
