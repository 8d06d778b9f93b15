/*
 * Single-method callback with no arguments, so it can be written as a lambda.
 */
package com.ixtafen.policy.g

fun interface ActionCallback {
    fun run()
}
