/*
 * Holds one candidate value with its filter strings and an optional abTest pair, comparing filters
 * by array contents so that separately built instances with the same filters are equal.
 */
package com.ixtafen.config.model

internal class IxtafenParamValue(val value: String, val filters: Array<String>, val abTest: Pair<String, String>?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IxtafenParamValue) return false

        if (value != other.value) return false
        if (!filters.contentEquals(other.filters)) return false
        if (abTest != other.abTest) return false

        return true
    }

    override fun hashCode(): Int {
        var result = value.hashCode()
        result = 31 * result + filters.contentHashCode()
        // A null abTest adds 0, which keeps the hash consistent with equals, where two nulls
        // match.
        result = 31 * result + (abTest?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "IxtafenParamValue(value=$value, filters=${filters.contentToString()}, abTest=$abTest)"
    }


}
