/*
 * Callback pair fired when a policy prompt is shown and accepted.
 */
package com.ixtafen.policy.g

interface AcceptCallback {
    fun onShow()
    fun onAccept()
}
