/*
 * Keeps a Long bit mask of flags in preferences through PreferenceValue, with tests for set bits
 * and adds that OR new bits into the stored mask.
 */
package com.ixtafen.policy.h

import android.content.Context

internal class PersistedFlagState(context: Context, spName: String, defaultValue: Long = 0) :
    FlagState<Long> {
    private val state = PreferenceValue(context, spName, defaultValue)

    override fun hasState(flag: Long, onSet: (() -> Unit)?) = checkFlag(flag, onSet)

    /**
     * True only when every bit of flag is set: a mask of 0b101 with flag 0b100 gives true, with
     * flag 0b110 false.
     */
    fun checkFlag(flag: Long, onSet: (() -> Unit)?): Boolean = if (state.get() and flag == flag) {
        onSet?.invoke()
        true
    } else false

    fun addFlag(flag: Long) {
        state.saveValue(flag or state.get())
    }

    /**
     * Returns true when no bit of flag is set; only then, and only if condition returns true, are
     * the bits added.
     */
    fun addFlagIf(flag: Long, condition: (() -> Boolean)?): Boolean = (state.get() and flag == 0L).also {
        if (it && condition?.invoke() == true) {
            addFlag(flag)
        }
    }

    override fun value(): Long = state.get()
}
