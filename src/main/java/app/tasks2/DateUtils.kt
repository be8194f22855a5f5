/*
 * Day arithmetic on epoch milliseconds through Calendar, in the default time zone.
 */
package app.tasks2

import java.util.Calendar

internal object DateUtils {
    fun startOfDay(ms: Long): Long {
        val c = Calendar.getInstance().apply { timeInMillis = ms }
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        return c.timeInMillis
    }

    /**
     * This is the last millisecond of the day only when ms is a day start, for example a
     * startOfDay result.
     */
    fun endOfDay(ms: Long): Long = addDays(ms, 1) - 1

    fun addDays(ms: Long, days: Int): Long {
        val c = Calendar.getInstance().apply { timeInMillis = ms }
        c.add(Calendar.DAY_OF_YEAR, days)
        return c.timeInMillis
    }
}
