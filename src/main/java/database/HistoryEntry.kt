package database

import java.util.Calendar

/** One visited page; [date] is the start of the day of the visit, which groups the history screen. */
data class HistoryEntry(
    val id: Long = 0,
    val url: String,
    val title: String?,
    val timestamp: Long
) {
    val date: Long
        get() = Calendar.getInstance().apply {
            timeInMillis = timestamp
            set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis
}
