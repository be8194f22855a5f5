package app.tasks2

/**
 * Holds a streak length together with total and pending task counts.
 */
data class LauncherTasksSummary(
    val streak: Int,
    val total: Int,
    val pending: Int
)
