/*
 * Shows a dialog with two mediation debugging entries: one opens the AppLovin mediation debugger
 * and the other launches the mediation test suite, both using the Context given to the
 * constructor. Each row's visibility is decided once, at construction, from SdkDetector results
 * and the SDK debug flag. The close icon dismisses the dialog.
 */
package com.ixtafen.lib.ui.console;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.detect.SdkDetector;
import com.ixtafen.lib.ui.console.mediation.AppLovinDebuggerLauncher;
import com.ixtafen.lib.ui.console.mediation.MediationTestLauncher;

class ConsoleMoreDialog extends Dialog {
    public ConsoleMoreDialog(@NonNull final Context context) {
        super(context, R.style.IxtafenSdk_Dialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.ixtafen_console_dialog_layout, null);
        setContentView(contentView);
        View itemMax = findViewById(R.id.itemMax);
        itemMax.setOnClickListener(v -> AppLovinDebuggerLauncher.showMediationDebugger(context));
        View itemAdmob = findViewById(R.id.itemAdmob);
        itemAdmob.setOnClickListener(v -> MediationTestLauncher.launchTestSuite(context));
        if (SdkDetector.hasApplovinUnityAdapter()) {
            itemMax.setVisibility(View.VISIBLE);
        } else {
            itemMax.setVisibility(View.GONE);
        }
        // The test suite row needs debug mode plus both detected libraries, so in a non-debug run
        // it stays hidden even when the libraries are present.
        if (IxtafenSdk2.isDebug() && SdkDetector.hasUnityAdapter() && SdkDetector.hasGoogleMediationTestSuite()) {
            itemAdmob.setVisibility(View.VISIBLE);
        } else {
            itemAdmob.setVisibility(View.GONE);
        }
        findViewById(R.id.ivClose).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        dismiss();
    }
}
