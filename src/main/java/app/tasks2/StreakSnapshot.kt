package app.tasks2

/**
 * [days] is ordered chronologically: index 0 is the oldest, index (last) is the
 * most future day. [today] equals `days[historyDays]`.
 */
data class StreakSnapshot(
    val streak: Int,
    val today: DaySummary,
    val days: List<DaySummary>
)
