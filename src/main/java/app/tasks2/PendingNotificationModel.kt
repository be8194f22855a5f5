package app.tasks2

/**
 * Pairs a user's id and name with one task name and an optional reward string.
 */
data class PendingNotificationModel (
    val userId: Long,
    val userName : String,
    val taskName : String,
    val taskReward : String?
)
