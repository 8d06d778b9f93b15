/*
 * Holds the process-wide authentication mode, UnAuth until assigned, and one shared
 * InMemoryFlagState exposed as listenerRegistry.
 */
package com.ixtafen.policy.util

import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.h.InMemoryFlagState

internal object AuthState {
    var authMode: EwPolicySDK.AuthMode = EwPolicySDK.AuthMode.UnAuth
        set(value) {
            field = value
        }
    val listenerRegistry = InMemoryFlagState()
}
