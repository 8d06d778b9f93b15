/*
 * Holds listeners in a copy-on-write set, so duplicates are dropped and notification iterates a
 * snapshot while listeners are added concurrently.
 */
package com.ixtafen.policy.util

import java.util.concurrent.CopyOnWriteArraySet

internal open class ListenerRegistry<CALL> {
    private val listeners = CopyOnWriteArraySet<CALL>()

    open fun addListener(listener: CALL) {
        listeners.add(listener)
    }

    fun notifyListeners(force: Boolean = true, call: (CALL) -> Unit) {
        if (listeners.isEmpty()) return
        listeners.forEach(call)
    }
}
