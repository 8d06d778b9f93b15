/*
 * Single-method callback that receives a boolean result and can be written as a lambda.
 */
package com.ixtafen.policy.g

fun interface BooleanCallback {
    fun onResult(result: Boolean)
}
