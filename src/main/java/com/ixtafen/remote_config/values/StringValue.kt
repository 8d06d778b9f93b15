/*
 * A string-backed config value that holds either one fixed string or an ordered list of
 * condition-guarded candidates, and converts the resolved text to the requested type. Every
 * numeric read trims the text first and wraps a parse failure in IllegalArgumentException naming
 * the text and target type. A STATIC source with no fixed string short-circuits to an empty or
 * zero result.
 */
package com.ixtafen.remote_config.values

import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.condition.Condition
import com.ixtafen.remote_config.condition.KeyValue

internal class StringValue(private val source: EwAnalyticsSDK.ValueSource,
                           value: String?,
                           private val values: ArrayList<KeyValue<String, Condition>>?,
                           fallbackValue: String?): FallbackValue(){

    internal constructor(source: EwAnalyticsSDK.ValueSource, value: String?): this(source, value, null, null)
    internal constructor(source: EwAnalyticsSDK.ValueSource, values: ArrayList<KeyValue<String, Condition>>): this(source, null, values, null)

    /**
     * An empty or null value is replaced by fallbackValue when one is given: value "" with
     * fallback "5" stores "5", while value "" with no fallback stays "".
     */
    private val value = if (value.isNullOrEmpty() && fallbackValue != null) {
        fallbackValue
    } else {
        value
    }

    override fun toString(): String {
        return asString()
    }

    private fun getTrimmedValue(): String {
        return asString().trim()
    }

    /**
     * A fixed string wins. Otherwise the first candidate whose condition matches supplies its key,
     * and with no match or no list the result is "". For example, candidates ("a", no match),
     * ("b", match) give "b".
     */
    private fun resolveValue(): String {
        if (value != null) return value
        if (values != null) for (condition in values) {
            if (condition.value.matches()) {
                return condition.key
            }
        }
        return ""
    }

    override fun readString(): String {
        // For a STATIC source without a fixed string, the condition list is never consulted.
        if (source == EwAnalyticsSDK.ValueSource.STATIC && value.isNullOrEmpty()) {
            return ""
        }
        return resolveValue()
    }

    override fun readBoolean(): Boolean {
        if (source == EwAnalyticsSDK.ValueSource.STATIC && value.isNullOrEmpty()) {
            return false
        }
        val trimmedValue = getTrimmedValue()
        try {
            // Only "true" in any case counts as true after trimming: " TRUE " gives true and "yes"
            // gives false.
            return trimmedValue.toBoolean()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(
                    String.format("[Value: %s] cannot be converted to a %s.",
                            trimmedValue, "boolean"),
                    e
            )
        }
    }

    override fun readSource(): EwAnalyticsSDK.ValueSource {
        return source
    }

    override fun readDouble(): Double {
        if (source == EwAnalyticsSDK.ValueSource.STATIC && value.isNullOrEmpty()) {
            return 0.0
        }
        val trimmedValue = getTrimmedValue()
        try {
            // A text like "abc" ends in an IllegalArgumentException with the message "[Value: abc]
            // cannot be converted to a double."
            return trimmedValue.toDouble()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(
                    String.format("[Value: %s] cannot be converted to a %s.",
                            trimmedValue, "double"),
                    e
            )
        }
    }

    override fun readFloat(): Float {
        if (source == EwAnalyticsSDK.ValueSource.STATIC && value.isNullOrEmpty()) {
            return 0f
        }
        var trimmedValue = getTrimmedValue()
        try {
            return trimmedValue.toFloat()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(
                    String.format("[Value: %s] cannot be converted to a %s.",
                            trimmedValue, "float"),
                    e
            )
        }
    }

    override fun readLong(): Long {
        if (source == EwAnalyticsSDK.ValueSource.STATIC && value.isNullOrEmpty()) {
            return 0L
        }
        val trimmedValue = getTrimmedValue()
        try {
            return trimmedValue.toLong()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(
                    String.format("[Value: %s] cannot be converted to a %s.",
                            trimmedValue, "long"),
                    e
            )
        }
    }

    override fun readInt(): Int {
        if (source == EwAnalyticsSDK.ValueSource.STATIC && value.isNullOrEmpty()) {
            return 0
        }
        val trimmedValue = getTrimmedValue()
        try {
            // Text outside the Int range, such as "3000000000", fails to parse and is reported
            // like any other bad text.
            return trimmedValue.toInt()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(
                    String.format("[Value: %s] cannot be converted to a %s.",
                            trimmedValue, "int"),
                    e
            )
        }
    }

    companion object
}
