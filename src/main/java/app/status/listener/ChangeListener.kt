package app.status.listener

import app.status.storage.StatusPool

/**
 * Told of a value change in a status pool, before the new value is stored.
 */
interface ChangeListener {
    fun onValueChanged(key: String, newValue: Any, oldValue: Any?, statusPool: StatusPool?)
}
