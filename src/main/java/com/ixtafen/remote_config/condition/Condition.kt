/*
 * Decides whether a remote-config entry applies now: an optional time bound is checked first, then
 * each required user property against EwAnalyticsSDK.translateName.
 */
package com.ixtafen.remote_config.condition

import com.ixtafen.remote_config.EwAnalyticsSDK

internal data class Condition(
    val version: Int,

    val limitEndTime: Boolean? = null,
    val time: Long = 0,

    val properties: Map<String, String>? = null
) {
    /*
    limitEndTime 为 true 时当前时间不能晚于 time，为 false 时当前时间须晚于 time，为 null 时不限时间
    properties 中每个属性值都须与 EwAnalyticsSDK.translateName 的结果相同才满足此条件
     */

    fun matches(): Boolean {
        when(limitEndTime) {
            // At exactly time, true still passes and false fails.
            true -> if (System.currentTimeMillis() > time) return false
            false -> if (System.currentTimeMillis() <= time) return false
            else -> {}
        }
        if (properties != null) {
            for ((key, value) in properties) {
                // translateName gives null when remote values are off, so any property requirement
                // then fails; an empty map passes.
                if (value != EwAnalyticsSDK.translateName(key)) {
                    return false
                }
            }
        }
        return true
    }

}
