/*
 * Approves a pending task request by its request id and turns the store's ApprovalResult into a
 * RemoteApprovalResult. Before approving, it reads the approval row for that request so its
 * requested date can go to analytics. A lookup failure there only leaves the date null. Only an
 * Approved result triggers the follow-up work: analytics are logged first, then the task's reward
 * notifications are cleared. A NotFound result is logged, and the other results map straight
 * across.
 */
package com.dalnolor.zentaza.tasks.data

import app.tasks.TaskAnalytics
import android.app.Application
import logging.Logger
import taskcore.ApprovalResult
import app.tasks2.DateUtils
import taskcore.TaskStore
import taskmodule.CompletionNotifier

/**
 * Returns the current time as normalized by [DateUtils.startOfDay].
 */
fun getCurrentDayStart(): Long = computeCurrentDayStart()

/**
 * Attempts to directly approve the specified task from a remote device state.
 *
 * @param application App state container.
 * @param requestId  Original request ID.
 * @param taskId  Assigned task database identifier.
 * @return A RemoteApprovalResult listing the outcome: APPROVED, ALREADY_APPROVED, NOT_FOUND, ERROR.
 */
fun approveTaskRemotely(
    application: Application,
    requestId: String,
    taskId: Long,
): RemoteApprovalResult {
    val repository = TaskStore(TaskDatabase.getDatabase(application))
    // Both handles come from the same singleton returned by TaskDatabase.getDatabase.
    val dao = TaskDatabase.getDatabase(application).getTaskDao()

    // Requested date of the approval, reported to analytics.
    val approval = try { dao.getApprovalByRequestId(requestId) } catch (e: Exception) { null }
    // Null when the lookup threw or found no row; it is passed to analytics unchanged.
    val approvalTime = approval?.requestedDate

    val result = repository.approveTask(requestId)
    return when (result) {
        is ApprovalResult.Approved -> {
            // recordRemoteApproval swallows its own exceptions, but an exception from
            // clearTaskNotifications propagates out of this function.
            recordRemoteApproval(application, taskId, approvalTime)
            clearTaskNotifications(application, taskId)
            RemoteApprovalResult.APPROVED
        }
        is ApprovalResult.AlreadyApproved -> RemoteApprovalResult.ALREADY_APPROVED
        is ApprovalResult.Error -> RemoteApprovalResult.ERROR
        is ApprovalResult.NotFound -> {
            Logger.log("approveTaskRemotely: no pending/approved request for requestId=$requestId taskId=$taskId", "Task", null)
            RemoteApprovalResult.NOT_FOUND
        }
    }
}

private fun computeCurrentDayStart(): Long = DateUtils.startOfDay(System.currentTimeMillis())

private fun clearTaskNotifications(application: Application, taskId: Long) {
    // Returns without clearing anything when no task has this id.
    val taskWithRewards = TaskDatabase.getDatabase(application).getTaskDao().getTaskRewardsById(taskId) ?: return
    taskWithRewards.rewards.forEach { reward ->
        val key = when (reward.rewardType) {
            RewardType.Described.id -> "${reward.rewardDescription}:${reward.rewardSubtitle}"
            RewardType.Titled.id -> "${reward.rewardTitle}:${reward.rewardSubtitle}"
            else -> reward.rewardSubtitle
        }
        CompletionNotifier.getInstance().clearNotification(reward.rewardType, key)
    }
}

private fun recordRemoteApproval(
    application: Application,
    taskId: Long,
    requestedDate: Long?,
) {
    try {
        val dao = TaskDatabase.getDatabase(application).getTaskDao()
        val taskWithRewards = dao.getTaskRewardsById(taskId)
        // Uses the type of the last reward. It is null when the task is missing or has no rewards.
        val mode = taskWithRewards?.rewards?.lastOrNull()?.rewardType
        val userId = taskWithRewards?.task?.userId
        val repository = TaskRepository.create(application)
        // A null userId makes getCounts total every user rather than one.
        val progress = repository.getCounts(userId)
        TaskAnalytics.logTaskApproved(
            context = "remote",
            rewardMode = mode,
            requestedDate = requestedDate,
            progress = progress,
        )
    } catch (_: Exception) {
        // Best-effort analytics only.
    }
}
