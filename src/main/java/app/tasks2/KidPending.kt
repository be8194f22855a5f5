package app.tasks2

/**
 * One user's pending task count and task names, plus an optional top reward title.
 */
data class KidPending(
    val userId: Long,
    val userName: String,
    val pendingCount: Int,
    val topRewardTitle: String?,
    val taskNames: List<String>,
)
