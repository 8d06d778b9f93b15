/*
 * Holds a Long flag mask in memory that starts at zero and changes only through restore, which
 * copies another FlagState's value.
 */
package com.ixtafen.policy.h

internal class InMemoryFlagState : FlagState<Long> {
    private var state: Long = 0

    override fun hasState(flag: Long, onSet: (() -> Unit)?): Boolean = checkFlag(flag, onSet)

    fun restore(oldState: FlagState<Long>) {
        state = oldState.value()
    }

    fun checkFlag(flag: Long, onSet: (() -> Unit)?): Boolean = if (state and flag == flag) {
        onSet?.invoke()
        true
    } else {
        false
    }

    override fun value(): Long {
        return state
    }
}
