/*
 * Holds a default string and an ordered list of candidate values; two params are equal only when
 * the defaults match and the lists hold equal values in the same order, each compared by
 * IxtafenParamValue.equals.
 */
package com.ixtafen.config.model

internal class IxtafenParam(val defaultValue: String, val values: ArrayList<IxtafenParamValue>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IxtafenParam) return false

        if (defaultValue != other.defaultValue) return false
        if (values != other.values) return false

        return true
    }

    override fun hashCode(): Int {
        var result = defaultValue.hashCode()
        result = 31 * result + values.hashCode()
        return result
    }

    override fun toString(): String {
        return "IxtafenParam(defaultValue=$defaultValue, values=$values)"
    }
}
