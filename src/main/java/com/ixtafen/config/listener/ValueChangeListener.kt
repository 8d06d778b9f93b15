/*
 * Receives a key's first value, or its old and new values when the value changes.
 */
package com.ixtafen.config.listener

import com.ixtafen.remote_config.values.ConfigValue

interface ValueChangeListener {
    fun onValueSet(key: String, value: ConfigValue)
    fun onValueChanged(key: String, oldValue: ConfigValue, newValue: ConfigValue)
}
