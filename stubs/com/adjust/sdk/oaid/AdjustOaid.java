// Stand-in for the Adjust OAID plugin (com.adjust.sdk:adjust-android-oaid): it only records that
// reading was asked for; no device id is read.
package com.adjust.sdk.oaid;

public class AdjustOaid {
    static boolean readOaid;

    public static void readOaid() {
        readOaid = true;
    }
}
