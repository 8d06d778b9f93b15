/*
 * Reports whether the external policy library has its policy accepted.
 */
package com.ixtafen.lib.core.policy;

import com.ixtafen.policy.EwPolicySDK;

/**
 * eypolicy库相关操作
 */
public class PolicyChecker {

    public static boolean isPolicyActive() {
        return EwPolicySDK.isPolicyAccepted();
    }
}
