/*
 * Converts a config value to Int for ConfigReader's getInt.
 */
package com.ixtafen.config.value

import com.ixtafen.remote_config.values.ConfigValue

internal object IntGetter : (ConfigValue) -> Int {
    override fun invoke(value: ConfigValue): Int = value.asInt()
}
