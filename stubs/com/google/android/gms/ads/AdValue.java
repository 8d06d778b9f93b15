// Stand-in for the Google Mobile Ads paid-event value (com.google.android.gms.ads.AdValue): the app serves
// no AdMob ads; the revenue tracker only reads these two values when one is handed to it.
package com.google.android.gms.ads;

public class AdValue {
    private final long valueMicros;
    private final String currencyCode;

    public AdValue(long valueMicros, String currencyCode) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
