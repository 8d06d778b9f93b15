package com.ixtafen.policy.g

/**
 * Reports when the policy is shown and when it is accepted.
 */
internal interface AcceptCallback {
    fun onShow()
    fun onAccept()
}
