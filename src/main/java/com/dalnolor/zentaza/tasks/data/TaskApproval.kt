/*
 * Approves a task request remotely and runs follow-up work when approval succeeds.
 * approveTaskRemotely first reads the request's requested date, then calls the repository approval
 * and maps the returned UiState to a RemoteApprovalResult. Only a fresh approval logs analytics
 * and then sends one listener notification per reward of the task. getTodayStartMillis exposes
 * local midnight.
 */
package com.dalnolor.zentaza.tasks.data

import android.app.Application
import dalnolor.tasks.TaskAnalytics
import logging.ErrorLogger
import app.tasks2.UiState
import app.tasks.TaskEventNotifier
import java.util.Calendar

fun getTodayStartMillis(): Long = startOfDayMillis()

fun approveTaskRemotely(application: Application, requestId: String, taskId: Long): RemoteApprovalResult {
    val repository = app.tasks2.TaskRepository(TaskDatabase.getDatabase(application))
    val dao = TaskDatabase.getDatabase(application).getTaskDao()
    var requestedDate: Long? = null
    try {
        // The date is read before approving; a lookup failure leaves it null and approval still
        // proceeds.
        requestedDate = dao.getApprovalByRequestId(requestId)?.requestedDate
    } catch (_: Exception) { }
    // Empty means newly approved, Loading means already approved, Ready means no matching request,
    // and Error means any failure.
    return when (val result = repository.approveTask(requestId)) {
        UiState.Empty -> {
            // Analytics is logged before the reward notifications are sent.
            recordApproval(application, taskId, requestedDate)
            showRewardNotifications(application, taskId)
            RemoteApprovalResult.APPROVED
        }
        UiState.Loading -> {
            RemoteApprovalResult.ALREADY_APPROVED
        }
        is UiState.Error -> {
            RemoteApprovalResult.ERROR
        }
        UiState.Ready -> {
            ErrorLogger.log(
                "approveTaskRemotely: no pending/approved request for requestId=$requestId taskId=$taskId",
                "Task",
                null
            )
            RemoteApprovalResult.NOT_FOUND
        }
    }
}

private fun startOfDayMillis(): Long {
    // Calendar.getInstance uses the default time zone, so the result is midnight of the current
    // local day.
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    return calendar.timeInMillis
}

private fun showRewardNotifications(application: Application, taskId: Long) {
    val task = TaskDatabase.getDatabase(application).getTaskDao().getTaskRewardsById(taskId)
    task?.rewards?.forEach { reward ->
        val value =
            when (reward.rewardActionType) {
                RewardActionType.Category2.value -> {
                    "${reward.targetCategoryId}:${reward.value}"
                }
                RewardActionType.App.value -> {
                    "${reward.targetAppPackage}:${reward.value}"
                }
                else -> reward.value
            }
        TaskEventNotifier.getInstance().notifyListeners(reward.rewardActionType, value)
    }
}

private fun recordApproval(application: Application, taskId: Long, requestedDate: Long?) {
    // Errors are caught so that an analytics failure never changes the APPROVED result.
    try {
        val task = TaskDatabase.getDatabase(application).getTaskDao().getTaskRewardsById(taskId)
        // Only the first reward's type is logged, and it is null when the task has no rewards.
        val firstRewardType = task?.rewards?.firstOrNull()?.rewardActionType
        val repo = TaskRepository.create(application)
        val progress = repo.getCounts(task?.task?.userId)
        TaskAnalytics.logTaskApproved(
            approvalSource = "remote",
            rewardType = firstRewardType,
            requestedAt = requestedDate,
            progress = progress
        )
    } catch (_: Exception) {
        // no-op
    }
}
