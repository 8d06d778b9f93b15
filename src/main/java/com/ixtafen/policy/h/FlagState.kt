/*
 * Contract for a numeric flag mask that can be tested and read.
 */
package com.ixtafen.policy.h

internal interface FlagState<T: Number> {
    fun hasState(flag: T, onSet: (() -> Unit)? = null): Boolean
    fun value(): T
}
