/*
 * Converts a config value to String for ConfigReader's getString.
 */
package com.ixtafen.config.value

import com.ixtafen.remote_config.values.ConfigValue

internal object StringGetter : (ConfigValue) -> String {
    override fun invoke(value: ConfigValue): String = value.asString()
}
