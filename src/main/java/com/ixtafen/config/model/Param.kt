/*
 * Describes a value's change and binding options, built from a JSONObject by Parser.parse, which
 * reads three optional keys and falls back to null, null and false when a key is absent or JSON
 * null.
 */
package com.ixtafen.config.model

import org.json.JSONObject

internal class Param(val changeValue: Boolean?, val bindProperty: String?, val bindOnlyFirst: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Param) return false

        if (changeValue != other.changeValue) return false
        if (bindProperty != other.bindProperty) return false
        if (bindOnlyFirst != other.bindOnlyFirst) return false

        return true
    }

    override fun hashCode(): Int {
        var result = changeValue?.hashCode() ?: 0
        result = 31 * result + (bindProperty?.hashCode() ?: 0)
        result = 31 * result + if (bindOnlyFirst) 1 else 0
        return result
    }

    override fun toString(): String {
        return "Param(changeValue=$changeValue, bindProperty=$bindProperty, bindOnlyFirst=$bindOnlyFirst)"
    }


    companion object Parser {
        fun parse(jsonObject: JSONObject): Param {
            var changeValue: Boolean? = null
            var bindProperty: String? = null
            var bindOnlyFirst = false
            try {
                // isNull is true for a missing key as well as for an explicit null, so changeValue
                // stays null instead of false and callers can tell unset from false.
                if (!jsonObject.isNull("change_value"))
                    changeValue = jsonObject.optBoolean("change_value", false)
                if (!jsonObject.isNull("bind_property"))
                    bindProperty = jsonObject.optString("bind_property")
                // This key is matched case-sensitively as bind_OnlyFirst, unlike the
                // all-lower-case keys above.
                if (!jsonObject.isNull("bind_OnlyFirst"))
                    bindOnlyFirst = jsonObject.optBoolean("bind_OnlyFirst")
            } catch (e: Exception) {
                // 解析出错时保留已读取的值
            }
            return Param(changeValue, bindProperty, bindOnlyFirst)
        }
    }

}
