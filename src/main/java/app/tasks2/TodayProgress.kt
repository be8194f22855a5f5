package app.tasks2

/**
 * Represents the "Today" summary: how many tasks there are and how many are completed.
 */
data class TodayProgress(
    val total: Int,
    val completed: Int
) {
    /**
     * Integer division rounds down: 2 of 3 gives 66. A zero total gives 0 instead of dividing by
     * zero.
     */
    val percentage: Int
        get() = if (total == 0) 0 else completed * 100 / total

    val remaining: Int
        get() = total - completed
}
