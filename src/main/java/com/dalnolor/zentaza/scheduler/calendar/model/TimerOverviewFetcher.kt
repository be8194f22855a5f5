/*
 * Builds a per-day usage summary for today and the six days before it. fetch runs a single task on
 * a one-off executor: it creates seven placeholders indexed by days ago and adds up session
 * durations read through the app-launches content provider. It then trims idle days from both ends
 * and maps the rest to copies with formatted time and a percentage. The array is posted through a
 * Handler, so onFetched runs on the looper that called fetch.
 */
package com.dalnolor.zentaza.scheduler.calendar.model

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dalnolor.zentaza.R
import android.net.Uri
import com.dalnolor.zentaza.providers.AppLaunchesProvider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.math.ceil

/**
 * Loads the last 7 days (today + 6 previous days) of usage sessions and
 * delivers the result to a callback on the calling thread's looper
 * (or the main looper if the calling thread has none).
 *
 * Usage:
 *   TimerOverviewFetcher.fetch(context) { timerOverviews -> ... }
 */
object TimerOverviewFetcher {

    @JvmStatic
    fun fetch(context: Context, onFetched: (Array<TimerOverview>) -> Unit) {
        // The looper is taken here, on the calling thread, because inside the executor task
        // myLooper would refer to the worker thread.
        val callback = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        val executor = Executors.newSingleThreadExecutor()

        executor.execute {
            try {
                val timerOverviews = createWeekPlaceholders()
                timerOverviews[0].dayLabel =
                    context.getResources().getString(R.string.timer_usage_today).uppercase(Locale.ROOT)
                loadSessionUsage(context, timerOverviews)

                // A day counts as active only above one minute; days at or below that are cut from
                // both ends, but quiet days between active ones stay.
                val firstValid = timerOverviews.indexOfFirst { it.usageTimeMillis > 60000L }
                val lastValid = timerOverviews.indexOfLast { it.usageTimeMillis > 60000L }
                val trimmedOverviews = if (firstValid < 0) emptyList() else timerOverviews.slice(firstValid..lastValid)
                // With a non-empty list the maximum is over 60000, so the division below never
                // divides by zero; with no active day the result is an empty array.
                val maximumUsage = trimmedOverviews.maxOfOrNull { it.usageTimeMillis } ?: 0L
                val result = trimmedOverviews.map {
                    // Percentages round up: a 45-minute day against a 120-minute maximum gives
                    // ceil(37.5) = 38. The newest-first order is kept.
                    it.copy(usage = formatMinutes(it.usageTimeMillis.toMinutes()), percentage = ceil((it.usageTimeMillis.toFloat()/maximumUsage.toFloat())*100).toInt())
                }.toTypedArray()

                callback.post { onFetched(result) }
            } catch (ignored: Exception) {
                // Failures are ignored; the callback is not invoked.
            }
        }
        // The one task still runs; the worker thread then ends.
        executor.shutdown()
    }

    /**
     * Creates placeholders for today and the six previous days.
     */
    private fun createWeekPlaceholders(): Array<TimerOverview> {
        val weekDayLabel = SimpleDateFormat("EEE", Locale.getDefault())
        return Array(7) { offset ->
            val cal = Calendar.getInstance()          // today = index 0
            // An index equals days ago, and labels are the short weekday name in the default
            // locale, upper-cased.
            cal.add(Calendar.DAY_OF_YEAR, -offset)
            TimerOverview(0L, "00:00", weekDayLabel.format(cal.time).uppercase(Locale.ROOT), 0)
        }
    }

    /**
     * Multiplies by about 1/60000 and truncates, so 90,000 ms gives 1 minute.
     */
    private fun Long.toMinutes(): Int = (this * 0.0000166667).toInt()

    private fun formatMinutes(totalMinutes: Int): String {
        val hours = totalMinutes / 60
        val mins  = totalMinutes % 60
        return "%02d:%02d".format(hours, mins)
    }

    private fun loadSessionUsage(context: Context, timerOverviews: Array<TimerOverview>) {
        val weekAgoCal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // The cutoff is midnight seven days ago, one day earlier than the oldest bucket, so
            // rows ending on that extra day are dropped by the daysAgo check.
            add(Calendar.DAY_OF_YEAR, -7)
        }
        val weekAgoMs = weekAgoCal.timeInMillis

        val selection: String?
        val selectionArgs: Array<String>?
        if (weekAgoMs > 0L) {
            selection = "app_session_start > CAST(? as INTEGER)"
            selectionArgs = arrayOf(weekAgoMs.toString())
        } else {
            selection = null
            selectionArgs = null
        }

        val cursor = context.getContentResolver().query(
            Uri.withAppendedPath(AppLaunchesProvider.contentUri, "getAppsSession"), null, selection, selectionArgs, null
        )
        if (cursor == null) return

        val startCol = cursor.getColumnIndex("app_session_start").takeIf { it >= 0 } ?: return
        val endCol   = cursor.getColumnIndex("app_session_end").takeIf { it >= 0 } ?: return
        val todayDoy = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)

        while (cursor.moveToNext()) {
            val sessionStart = cursor.getLong(startCol)
            val sessionEnd   = cursor.getLong(endCol)
            if (sessionEnd <= sessionStart) continue

            val cal = Calendar.getInstance().apply { setTime(Date(sessionEnd)) }
            // A session counts wholly on the day it ended, even if it began earlier.
            var daysAgo = todayDoy - cal.get(Calendar.DAY_OF_YEAR)
            // A session that ended last year counts back across New Year's Day.
            if (daysAgo < 0) daysAgo += cal.getActualMaximum(Calendar.DAY_OF_YEAR)
            // With today as day 2 and a session ending on day 364 of a 365-day year, daysAgo
            // becomes 2 − 364 + 365 = 3.
            if (daysAgo < 0 || daysAgo >= 7) continue

            val item = timerOverviews[daysAgo]
            item.usageTimeMillis += (sessionEnd - sessionStart)
        }
        cursor.close()
    }

}
