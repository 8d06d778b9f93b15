/*
 * Converts a config value to Float for ConfigReader's getFloat.
 */
package com.ixtafen.config.value

import com.ixtafen.remote_config.values.ConfigValue

internal object FloatGetter : (ConfigValue) -> Float {
    override fun invoke(value: ConfigValue): Float = value.asFloat()
}
