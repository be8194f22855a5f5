package app.taskcore

/**
 * One completion request for the server: the task, the approval request id and the device that
 * asked, with the task's user, name and first reward.
 */
data class TaskSyncRequest(
    val taskId: Long,
    val requestId: String,
    val deviceId: String,
    val userId: Long,
    val taskName: String,
    val rewardType: Int,
    val rewardValue: String?,
    val rewardTitle: String?,
)
