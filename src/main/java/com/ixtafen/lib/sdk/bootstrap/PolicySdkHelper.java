/*
 * Builds and shows the EwPolicySDK prompt. It picks the dialog type and the disagree-control state
 * from IxtafenSdk2.isInChina(), then forwards the prompt's callbacks to a PolicyListener.
 */
package com.ixtafen.lib.sdk.bootstrap;

import android.app.Activity;

import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.sdk.callback.PolicyListener;
import com.ixtafen.policy.EwPolicySDK;
import com.ixtafen.policy.g.AcceptCallback;

public class PolicySdkHelper {

    public static void show(Activity activity, PolicyListener listener) {
        final int LANG_EN = 2,
                LANG_CN = 1;
        // In China the builder gets type 1 with the disagree control on the bottom. Elsewhere it
        // gets type 2 with that control invisible. The disagree action is ShowDialog in both
        // cases.
        EwPolicySDK.createPromptBuilder(activity)
                .setDialogType(IxtafenSdk2.isInChina() ? LANG_CN : LANG_EN)
                .setState(IxtafenSdk2.isInChina() ? EwPolicySDK.DisagreeState.OnBottom
                        : EwPolicySDK.DisagreeState.Invisible)
                .setAction(EwPolicySDK.DisagreeAction.ShowDialog)
                .setListener(new AcceptCallback() {
                    // The prompt's onShow callback reaches the listener as onDisagree.
                    @Override
                    public void onShow() {
                        listener.onDisagree();
                    }

                    @Override
                    public void onAccept() {
                        listener.onAccept();
                    }
                }).show3();
    }
}
