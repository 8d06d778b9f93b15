/*
 * Opens the AppLovin mediation debugger of the SDK instance obtained for the given context.
 */
package com.ixtafen.lib.ui.console.mediation;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinDebuggerLauncher {

    public static void showMediationDebugger(Context context) {
        AppLovinSdk.getInstance(context).showMediationDebugger();
    }
}
