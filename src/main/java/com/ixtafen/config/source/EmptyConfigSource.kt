/*
 * No-op source that has no values, ignores puts and never loads params, so its status stays 3
 * unless it is set from outside.
 */
package com.ixtafen.config.source

import com.ixtafen.remote_config.values.ConfigValue
import com.ixtafen.remote_config.values.FallbackValue

class EmptyConfigSource : ConfigSourceBase() {
    override fun putValue(key: String, value: ConfigValue, force: Boolean) {}
    override fun getBoolean(key: String): Boolean? = null
    override val name: String get() = "empty_config_data"
    override fun getItem(key: String): FallbackValue? = null
}
