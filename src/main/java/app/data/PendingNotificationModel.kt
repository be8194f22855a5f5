/*
 * One pending task notification entry: user, task name, optional reward text.
 */
package app.data

data class PendingNotificationModel(
    val userId: Long,
    val userName: String,
    val taskName: String,
    val taskReward: String?,
)
