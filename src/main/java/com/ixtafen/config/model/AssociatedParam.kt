/*
 * Pairs a long array with a JSONObject as a value type: equality and hashing use the array's
 * contents rather than its identity, and JSONObject's own equals and hashCode for the JSON.
 */
package com.ixtafen.config.model

import org.json.JSONObject

/**
 * array can be reassigned or mutated, and either change alters hashCode, so an instance already
 * used as a hash key would no longer be found.
 */
internal class AssociatedParam(var array: LongArray, val json: JSONObject) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AssociatedParam) return false

        if (!array.contentEquals(other.array)) return false
        if (json != other.json) return false

        return true
    }

    override fun hashCode(): Int {
        var result = array.contentHashCode()
        result = 31 * result + json.hashCode()
        return result
    }

    override fun toString(): String {
        return "AssociatedParam(array=${array.contentToString()}, json=$json)"
    }


}
