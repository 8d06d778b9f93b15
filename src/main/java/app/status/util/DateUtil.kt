package app.status.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Dates as "yyyy-MM-dd" text, and whole days between two dates.
 */
object DateUtil {
    private fun format() = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    fun getDateString(date: Date): String = format().format(date)

    fun parseDate(text: String): Date? = try {
        format().parse(text)
    } catch (e: ParseException) {
        null
    }

    /**
     * Calendar days from the day of [from] to the day of [to].
     */
    fun getDaysBetween(from: Date, to: Date): Int {
        val start = startOfDay(from)
        val end = startOfDay(to)
        return Math.round((end - start) / TimeUnit.DAYS.toMillis(1).toDouble()).toInt()
    }

    private fun startOfDay(date: Date): Long {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }
}
