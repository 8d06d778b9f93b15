/*
 * Turns a color int into lowercase "#rrggbb" hex, dropping alpha and zero-padding, so 0xFF00000A
 * becomes "#00000a".
 */
package com.ixtafen.policy.util

internal object ColorFormatter {

    fun toHexColor(color: Int): String {
        val sb = StringBuilder().append('#')
        val s = (color and 0x00FF_FFFF).toString(16)
        // 补齐前导 0
        if (s.length < 6) repeat(6 - s.length) { sb.append('0') }
        return sb.append(s).toString()
    }
}
