/*
 * Broadcasts status changes: StatusPool setters call notifyValueChanged, which first tells every
 * ChangeListener and then repackages the change as a paramChange action for action listeners. The
 * value listener list is exposed so callers such as AppStatus can register.
 */
package app.status

import app.status.listener.ActionListener
import app.status.listener.ChangeListener
import app.status.listener.ListenerList
import app.status.storage.StatusPool
import java.util.HashMap

object StatusNotifier {

    private val actionListeners: ListenerList<ActionListener> = ListenerList()
    private val genericListeners: ListenerList<Any> = ListenerList()
    private val valueListeners: ListenerList<ChangeListener> = ListenerList()

    private fun notifyActionListeners(action: String, params: Map<String, Any>) {
        actionListeners.notifyEach { onAction(action, params) }
    }

    fun getValueListeners(): ListenerList<ChangeListener> {
        return valueListeners
    }

    fun notifyValueChanged(key: String, newValue: Any, oldValue: Any?, statusPool: StatusPool) {
        valueListeners.notifyEach { onValueChanged(key, newValue, oldValue, statusPool) }
        val params: MutableMap<String, Any> = HashMap()
        params["paramKey"] = key
        params["paramValue"] = newValue
        // The old value is left out rather than stored as null, since the map holds only non-null
        // values.
        if (oldValue != null) {
            params["paramOldValue"] = oldValue
        }
        notifyActionListeners("paramChange", params)
    }
}
