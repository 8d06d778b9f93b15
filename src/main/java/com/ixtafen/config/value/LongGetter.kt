/*
 * Converts a config value to Long for ConfigReader's getLong.
 */
package com.ixtafen.config.value

import com.ixtafen.remote_config.values.ConfigValue

internal object LongGetter : (ConfigValue) -> Long {
    override fun invoke(value: ConfigValue): Long = value.asLong()
}
