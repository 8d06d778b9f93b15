/*
 * Converts a config value to Boolean for ConfigReader's getBoolean.
 */
package com.ixtafen.config.value

import com.ixtafen.remote_config.values.ConfigValue

internal object BooleanGetter : (ConfigValue) -> Boolean {
    override fun invoke(value: ConfigValue): Boolean = value.asBoolean()
}
