/*
 * Shows the PrivatePolicyDialog and turns its callbacks into PolicyListener calls: accept stays
 * accept, cancel becomes onDisagree, and back becomes onBackPressed.
 */
package com.ixtafen.lib.sdk.bootstrap;

import android.app.Activity;

import com.ixtafen.common.PrivatePolicyDialog;
import com.ixtafen.lib.sdk.callback.PolicyListener;

public class PolicyDialogHelper {

    public static void show(Activity activity, PolicyListener listener) {
        // The listener is captured and called from each callback without a null check, so callers
        // must pass a non-null one.
        PrivatePolicyDialog.show(activity, new PrivatePolicyDialog.PolicyListener() {
            @Override
            public void onAccept() {
                listener.onAccept();
            }

            @Override
            public void onCancel() {
                listener.onDisagree();
            }

            @Override
            public void onBack() {
                listener.onBackPressed();
            }
        }, false);
    }
}
