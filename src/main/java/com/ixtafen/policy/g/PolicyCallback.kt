/*
 * Callback with one method for acceptance and one for rejection.
 */
package com.ixtafen.policy.g

interface PolicyCallback {
    fun onAccept()
    fun onReject()
}
