/*
 * Converts a config value to Double for ConfigReader's getDouble.
 */
package com.ixtafen.config.value

import com.ixtafen.remote_config.values.ConfigValue

internal object DoubleGetter : (ConfigValue) -> Double {
    override fun invoke(value: ConfigValue): Double = value.asDouble()
}
