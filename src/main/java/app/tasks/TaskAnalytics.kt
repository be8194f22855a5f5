package app.tasks

import app.tasks2.TodayProgress

/**
 * Analytics event tracking for the tasks screen and task completion. Events are logged via
 * [logEventWithParams].
 *
 * ## Event Taxonomy
 *
 * ### TaskCompletionRequested
 *
 * Params:
 * - `reward_type` - reward type value (String-encoded); -1 when null
 * - `entry_source` - source passed to the last [logTasksScreenViewed] call ("launcher" by default)
 * - `completed_today` - count of tasks completed today
 * - `total_count` - total tasks for today
 *
 * ### TaskApproved
 *
 * Params:
 * - `approval_source` - source of the approval, as passed by the caller
 * - `reward_type` - reward type value, String-encoded; -1 if unknown
 * - `approval_latency_min` - minutes from the creation time to now, never negative;
 *   -1 if the creation time is null
 * - `entry_source` - same semantics as in TaskCompletionRequested
 * - `completed_today` - count of tasks completed today
 * - `remaining_today` - count of tasks remaining today
 *
 * When the total count is above 0 and `remaining_today` is 0, a second event
 * AllTasksCompletedToday is also logged.
 *
 * ### AllTasksCompletedToday
 *
 * Params:
 * - `total_count` - total tasks for today
 * - `entry_source` - same semantics as in TaskApproved
 *
 * ### TasksNotificationBannerShown
 *
 * Params:
 * - `task_count` - number of tasks
 *
 * ### TasksNotificationBannerClicked
 *
 * Params:
 * - `task_count` - number of tasks
 *
 * ### TasksNotificationsEnabled
 *
 * Params:
 * - `source` - constant "tasks_banner"
 *
 * ### TaskPastDayViewed
 *
 * Params:
 * - `days_ago` - how many days before today the viewed day is
 *
 * ### TasksRemoteControlBannerShown
 *
 * Params:
 * - `task_count` - number of tasks
 * - `is_premium` - premium state
 *
 * ### TasksRemoteControlBannerClicked
 *
 * Params:
 * - `task_count` - number of tasks
 * - `is_premium` - premium state
 *
 * ### TasksStreakShown
 *
 * Params:
 * - `streak_length` - bucketed streak length. Buckets: "0", "1-3", "4-7", "8-30", "31+".
 *
 * ### TasksScreenViewed
 *
 * Params:
 * - `source` - where the screen was opened from
 * - `pending_count` - number of tasks remaining today
 * - `total_count` - total tasks for today
 */
object TaskAnalytics {
    /**
     * Process-wide and volatile, so a source stored by logTasksScreenViewed is seen by events
     * logged later from other threads. It stays "launcher" until the first screen view.
     */
    @Volatile private var entrySource: String = "launcher"

    /**
     * Logs a task approval, and AllTasksCompletedToday when no tasks remain out of a non-zero total.
     */
    fun logTaskApproved(
        approvalSource: String,
        rewardType: Int?,
        createdAt: Long?,
        progress: TodayProgress,
    ) {
        // Integer division truncates, e.g. 150_000 ms gives 2 minutes. A creation time in the
        // future gives 0, not a negative value.
        val latencyMin =
            if (createdAt != null) {
                ((System.currentTimeMillis() - createdAt) / 60_000).coerceAtLeast(0)
            } else {
                -1L
            }
        // The total > 0 guard keeps an empty day (0 remaining of 0) from counting as all tasks
        // completed.
        val allTasksCompleted = progress.total > 0 && progress.remaining == 0
        // TaskApproved is always logged first; AllTasksCompletedToday follows it only when
        // allTasksCompleted holds.
        logEventWithParams(
            "TaskApproved",
            mapOf(
                "approval_source" to approvalSource,
                "reward_type" to (rewardType ?: -1).toString(),
                "approval_latency_min" to latencyMin.toString(),
                "entry_source" to entrySource,
                "completed_today" to progress.completed.toString(),
                "remaining_today" to progress.remaining.toString(),
            ),
        )
        if (allTasksCompleted) {
            logEventWithParams(
                "AllTasksCompletedToday",
                mapOf(
                    "total_count" to progress.total.toString(),
                    "entry_source" to entrySource,
                ),
            )
        }
    }

    /**
     * Log when the notification banner is shown.
     *
     * @param taskCount number of tasks
     */
    fun logNotificationBannerShown(taskCount: Int) {
        logEventWithParams(
            "TasksNotificationBannerShown",
            mapOf(
                "task_count" to taskCount.toString(),
            ),
        )
    }

    /**
     * Log when the notification banner is clicked.
     *
     * @param taskCount number of tasks
     */
    fun logNotificationBannerClicked(taskCount: Int) {
        logEventWithParams(
            "TasksNotificationBannerClicked",
            mapOf(
                "task_count" to taskCount.toString(),
            ),
        )
    }

    /** Log when notifications have been enabled from the tasks banner. */
    fun logNotificationsEnabled() {
        logEventWithParams(
            "TasksNotificationsEnabled",
            mapOf(
                "source" to "tasks_banner",
            ),
        )
    }

    /**
     * Log when a past day's tasks are viewed.
     *
     * @param daysAgo how many days before today the viewed day is
     */
    fun logPastDayViewed(daysAgo: Int) {
        // daysAgo is sent as given, unlike the bucketed streak length.
        logEventWithParams(
            "TaskPastDayViewed",
            mapOf(
                "days_ago" to daysAgo.toString(),
            ),
        )
    }

    /**
     * Log when the remote-control banner is shown.
     *
     * @param taskCount number of tasks
     * @param isPremium premium state
     */
    fun logRemoteControlBannerShown(taskCount: Int, isPremium: Boolean) {
        logEventWithParams(
            "TasksRemoteControlBannerShown",
            mapOf(
                "task_count" to taskCount.toString(),
                "is_premium" to isPremium.toString(),
            ),
        )
    }

    /**
     * Log when the remote-control banner is clicked.
     *
     * @param taskCount number of tasks
     * @param isPremium premium state
     */
    fun logRemoteControlBannerClicked(taskCount: Int, isPremium: Boolean) {
        logEventWithParams(
            "TasksRemoteControlBannerClicked",
            mapOf(
                "task_count" to taskCount.toString(),
                "is_premium" to isPremium.toString(),
            ),
        )
    }

    /** Log when remote control has been enabled from the tasks banner. */
    fun logRemoteControlEnabled() {
        logEventWithParams(
            "TasksRemoteControlEnabled",
            mapOf(
                "source" to "tasks_banner",
            ),
        )
    }

    /** Log when the streak indicator is shown; the streak length is sent bucketed, not raw. */
    fun logStreakShown(streakLength: Int) {
        logEventWithParams(
            "TasksStreakShown",
            mapOf(
                "streak_length" to
                    when {
                        // Bucket examples: 3 gives "1-3", 5 gives "4-7", 30 gives "8-30", 31 gives
                        // "31+".
                        streakLength == 0 -> "0"
                        streakLength <= 3 -> "1-3"
                        streakLength <= 7 -> "4-7"
                        streakLength <= 30 -> "8-30"
                        else -> "31+"
                    },
            ),
        )
    }

    /**
     * Log when the tasks screen is viewed; also stores [source] as the entry source of later events.
     *
     * @param source where the screen was opened from
     * @param progress today's progress
     */
    fun logTasksScreenViewed(source: String, progress: TodayProgress) {
        // Stored before logging, so later TaskApproved and TaskCompletionRequested events carry
        // this source. This event itself sends it under "source".
        entrySource = source
        logEventWithParams(
            "TasksScreenViewed",
            mapOf(
                "source" to source,
                "pending_count" to progress.remaining.toString(),
                "total_count" to progress.total.toString(),
            ),
        )
    }

    /**
     * Log a task completion request.
     *
     * @param rewardType the reward type value (-1 if null)
     * @param progress today's progress
     */
    fun logTaskCompletionRequested(rewardType: Int?, progress: TodayProgress) {
        logEventWithParams(
            "TaskCompletionRequested",
            mapOf(
                "reward_type" to (rewardType ?: -1).toString(),
                "entry_source" to entrySource,
                "completed_today" to progress.completed.toString(),
                "total_count" to progress.total.toString(),
            ),
        )
    }
}
