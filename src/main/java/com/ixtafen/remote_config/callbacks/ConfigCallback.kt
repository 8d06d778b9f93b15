/*
 * Callback contract that reports single values, values with a fallback, and completion.
 */
package com.ixtafen.remote_config.callbacks

import com.ixtafen.remote_config.values.ConfigValue

interface ConfigCallback {
    fun onComplete()

    fun onValue(key: String, value: ConfigValue)

    fun onValueWithFallback(key: String, value: ConfigValue, fallback: ConfigValue)
}
