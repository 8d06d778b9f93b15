package app.status.listener

import java.util.concurrent.CopyOnWriteArraySet

/**
 * A set of listeners; a listener may add or remove listeners while it is being notified.
 */
class ListenerList<T> {
    private val listeners = CopyOnWriteArraySet<T>()

    fun addListener(listener: T) {
        listeners.add(listener)
    }

    fun removeListener(listener: T) {
        listeners.remove(listener)
    }

    fun notifyEach(call: T.() -> Unit) {
        for (listener in listeners) {
            listener.call()
        }
    }
}
