// Stand-in for the Adjust IMEI plugin (com.adjust.sdk:adjust-android-imei): it only records that
// reading was asked for; no device id is read.
package com.adjust.sdk.imei;

public class AdjustImei {
    static boolean readImei;

    public static void readImei() {
        readImei = true;
    }
}
