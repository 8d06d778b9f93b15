// Stand-in for the Google Mobile Ads mediation test suite (com.google.android.ads.mediationtestsuite):
// its screens are not here, so launching only logs.
package com.google.android.ads.mediationtestsuite;

import android.content.Context;
import android.util.Log;

public class MediationTestSuite {

    public static void launch(Context context) {
        Log.i("MediationTestSuite", "launch");
    }
}
