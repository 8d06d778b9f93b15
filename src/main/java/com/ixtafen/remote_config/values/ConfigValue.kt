package com.ixtafen.remote_config.values

import com.ixtafen.remote_config.EwAnalyticsSDK

/**
 * Config值的统一父类，定义了其相应的转换及获取方法
 */
abstract class ConfigValue {

    /**
     * Fetches the config value as a String, or "" if the value is not found.
     */
    abstract fun asString(): String

    /**
     * Fetches the config value as a boolean or false if the value is not set.
     * @return the boolean value for this config parameter.
     */
    @Throws(IllegalArgumentException::class)
    abstract fun asBoolean(): Boolean

    /**
     * Fetches the config value as a long or 0 if the value is not set.
     * @return the long value for this config parameter.
     */
    @Throws(IllegalArgumentException::class)
    abstract fun asLong(): Long

    /**
     * Fetches the config value as a float or 0 if the value is not set.
     * @return the float value for this config parameter.
     */
    @Throws(IllegalArgumentException::class)
    abstract fun asFloat(): Float

    /**
     * Fetches the config value as a double or 0 if the value is not set.
     * @return the double value for this config parameter.
     */
    @Throws(IllegalArgumentException::class)
    abstract fun asDouble(): Double

    /**
     * Fetches the config value as an int or 0 if the value is not set.
     * @return the int value for this config parameter.
     */
    @Throws(IllegalArgumentException::class)
    abstract fun asInt(): Int

    /**
     * Fetches the value source of the config value.
     */
    abstract fun getSource(): EwAnalyticsSDK.ValueSource
    /**
     * Equality compares only asString(), so values of different subclasses or sources holding the
     * same text are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null) {
            return false
        }
        if (other !is ConfigValue) {
            return false
        }
        // For FallbackValue this is the resolved string, which may come from the next level.
        return asString() == other.asString()
    }

    override fun hashCode(): Int {
        // The hash depends only on the resolved string, keeping it consistent with equals().
        val string = asString().hashCode()
        return string
    }

    /**
     * The text form is the resolved string, "" when nothing is set.
     */
    override fun toString(): String {
        return asString()
    }

    companion object
}
