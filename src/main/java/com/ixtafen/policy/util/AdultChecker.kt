/*
 * Reports a minor when an epoch-millisecond birth time plus eighteen calendar years still lies
 * after now.
 */
package com.ixtafen.policy.util

import java.util.Calendar
import java.util.Date

internal object AdultChecker {
    fun isMinor(birthTime: Long): Boolean {
        val calendar = Calendar.getInstance()
        calendar.time = Date(birthTime)
        calendar.add(Calendar.YEAR, 18)
        return calendar.time.after(Date())
    }
}
