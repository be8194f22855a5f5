/*
 * Per-day task counts; a day with zero tasks is never complete.
 */
package app.tasks2

data class DaySummary(
    val dayStart: Long,
    val total: Int,
    val completed: Int
) {
    val pending: Int get() = total - completed
    val isComplete: Boolean get() = total > 0 && completed == total
}
