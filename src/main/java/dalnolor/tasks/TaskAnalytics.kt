/*
 * Sends named analytics events through logEvent, turning counts and flags into string parameters.
 * logTasksScreenViewed stores its source in entrySource, and the completion and approval events
 * later report that value. Their entry_source therefore reflects the most recent screen view, or
 * "launcher" before any. logTaskApproved can send a second event when the day's tasks are all
 * done.
 */
package dalnolor.tasks

import app.tasks2.TodayProgress

object TaskAnalytics {
    /**
     * Volatile, so a source written on one thread is seen by events logged on another.
     */
    @Volatile
    private var entrySource: String = "launcher"

    fun logTasksScreenViewed(source: String, progress: TodayProgress) {
        entrySource = source
        logEvent(
            event = "TasksScreenViewed",
            params = mapOf(
                "source" to source,
                "pending_count" to progress.remaining.toString(),
                "total_count" to progress.total.toString()
            )
        )
    }

    fun logRemoteControlBannerShown(taskCount: Int, isPremium: Boolean) {
        logEvent(
            event = "TasksRemoteControlBannerShown",
            params = mapOf(
                "task_count" to taskCount.toString(),
                "is_premium" to isPremium.toString()
            )
        )
    }

    fun logRemoteControlBannerClicked(taskCount: Int, isPremium: Boolean) {
        logEvent(
            event = "TasksRemoteControlBannerClicked",
            params = mapOf(
                "task_count" to taskCount.toString(),
                "is_premium" to isPremium.toString()
            )
        )
    }

    fun logRemoteControlEnabled() {
        logEvent(
            event = "TasksRemoteControlEnabled",
            params = mapOf("source" to "tasks_banner")
        )
    }

    /**
     * A null rewardType is sent as the string "-1".
     */
    fun logTaskCompletionRequested(rewardType: Int?, progress: TodayProgress) {
        logEvent(
            event = "TaskCompletionRequested",
            params = mapOf(
                "reward_type" to (rewardType ?: -1).toString(),
                "entry_source" to entrySource,
                "completed_today" to progress.completed.toString(),
                "total_count" to progress.total.toString()
            )
        )
    }

    fun logTaskApproved(
        approvalSource: String,
        rewardType: Int?,
        requestedAt: Long?,
        progress: TodayProgress
    ) {
        // Whole minutes, rounded down: requested 150000 ms ago gives 2; a future timestamp clamps
        // to 0, and null gives -1.
        val approvalDelayMinutes = requestedAt?.let {
            ((System.currentTimeMillis() - it) / 60000L).coerceAtLeast(0L)
        } ?: -1L

        logEvent(
            event = "TaskApproved",
            params = mapOf(
                "approval_source" to approvalSource,
                "reward_type" to (rewardType ?: -1).toString(),
                "approval_latency_min" to approvalDelayMinutes.toString(),
                "entry_source" to entrySource,
                "completed_today" to progress.completed.toString(),
                "remaining_today" to progress.remaining.toString()
            )
        )

        // The day must have tasks: total 3 with remaining 0 sends AllTasksCompletedToday, but
        // total 0 does not. Each approval call that sees remaining 0 sends it again.
        if (progress.total > 0 && progress.remaining == 0) {
            logEvent(
                event = "AllTasksCompletedToday",
                params = mapOf(
                    "total_count" to progress.total.toString(),
                    "entry_source" to entrySource
                )
            )
        }
    }
}
