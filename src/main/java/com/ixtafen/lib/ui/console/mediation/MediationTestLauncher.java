/*
 * Starts the Google mediation test suite for the given context through MediationTestSuite.launch.
 */
package com.ixtafen.lib.ui.console.mediation;

import android.content.Context;

import com.google.android.ads.mediationtestsuite.MediationTestSuite;

public class MediationTestLauncher {

    public static void launchTestSuite(Context context) {
        MediationTestSuite.launch(context);
    }
}
