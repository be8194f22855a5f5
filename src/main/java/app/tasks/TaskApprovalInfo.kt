/*
 * Immutable details of one task approval, passed to each TaskApprovalNotifier listener; the reward
 * fields may be null.
 */
package app.tasks

data class TaskApprovalInfo(
  val taskId: Long,
  val requestId: String,
  val deviceId: String,
  val kidUserId: Long,
  val taskName: String,
  val rewardActionType: Int,
  val rewardValue: String?,
  val targetCategoryId: String?
)
