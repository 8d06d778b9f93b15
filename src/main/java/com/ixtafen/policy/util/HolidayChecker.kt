/*
 * Tracks the current month's holidays as a bitmask with bit N set for day N, cached in preferences
 * under a yyyyMM key and fetched as JSON on a miss. isHoliday tests that mask, then looks for
 * yyyyMMdd inside the "ewHolidays" config string, so fetched days count only after the blocking
 * updateHolidays has run.
 */
package com.ixtafen.policy.util

import android.content.Context
import com.ixtafen.config.EwConfigSDK
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

internal object HolidayChecker {
    private var holidayLong = 0L
    fun updateHolidays(context: Context) {
        val key = SimpleDateFormat("yyyyMM", Locale.getDefault()).format(Date())
        val sp = PolicyPrefs.reader(context)
        if (sp.contains(key)) {
            holidayLong = sp.getLong(key, 0)
        } else if (key.length == 6) {
            val str1 = key.substring(0, 4)
            val str2 = key.substring(4)
            holidayLong = 0L
            // A failed fetch leaves the mask zero and caches nothing, so the next call retries.
            val json = PolicyHttpUtil.fetchJson("https://cdn.example/holiday/$str1/$str2.json") ?: return
            var l = holidayLong
            json.keys().forEach {
                if (it.startsWith(str2) && it.length == 5) {
                    try {
                        // A five-character key starting with the month, such as "03-15" in March,
                        // sets bit 15.
                        val i = it.substring(3).toInt()
                        l = l or (1L shl i)
                    } catch (e: Exception) {}
                }
            }
            holidayLong = l
            val editor = sp.edit()
            editor.putLong(key, holidayLong)
            editor.apply()
        }
    }

    fun isHoliday(calendar:Calendar): Boolean {
        if ((holidayLong and (1L shl calendar[Calendar.DAY_OF_MONTH])) != 0L) return true
        val holidays = EwConfigSDK.getConfig().getStringValue(
            "ewHolidays", "[]"
        )
        val key = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(calendar.time)
        return holidays.contains(key)
    }
}
