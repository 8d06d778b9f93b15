// Stand-in for the AdViewDomestic SDK (com.bz.simplesdk.adviewdomestic), which the main activity starts
// first thing: its vendor and work are unknown, so it does nothing but log.
package com.bz.simplesdk.adviewdomestic;

import android.app.Activity;
import android.util.Log;

public class AdViewDomestic {

    public static void run(Activity activity) {
        Log.i("AdViewDomestic", "run " + activity.getClass().getSimpleName());
    }
}
