/*
 * Builds the policy SDK's disagree dialog for the given context and shows it at once.
 */
package com.ixtafen.lib.ad.ads;

import android.content.Context;

import com.ixtafen.policy.EwPolicySDK;

public class PolicyHelper {

    public static void initPolicy(Context context) {
        EwPolicySDK.createDisagreeBuilder(context)
                .show();
    }
}
