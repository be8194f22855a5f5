/*
 * Per-user summary of pending items, with count, top reward, and task names.
 */
package app.data

data class KidPending(
    val userId: Long,
    val userName: String,
    val pendingCount: Int,
    val topRewardTitle: String?,
    val taskNames: List<String>,
)
