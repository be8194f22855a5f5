/*
 * Combines the task store from app.tasks2 with UserRepository to build launcher-facing views: a
 * streak summary for the current user, pending task items per user, those items grouped per kid,
 * and today's progress counts. Pending work is whatever TaskRewardsMapper.getActiveTasks returns
 * for a user's task rewards at the current time, given today's completions. Three toggles are read
 * from default shared preferences and are true when unset.
 */
package com.dalnolor.zentaza.tasks.data

import android.content.Context
import androidx.preference.PreferenceManager
import app.tasks2.KidPending
import app.tasks2.LauncherTasksSummary
import app.tasks2.PendingNotificationModel
import app.tasks2.TaskRewardsMapper
import app.tasks2.TodayProgress
import app.tasks2.UserRepository

class TaskRepository private constructor(
    private val tasksRepository: app.tasks2.TaskRepository,
    private val userRepository: UserRepository,
) {
    companion object {
        @JvmStatic
        fun create(context: Context): TaskRepository {
            val database = TaskDatabase.getDatabase(context)
            return TaskRepository(
                tasksRepository = app.tasks2.TaskRepository(database),
                userRepository = UserRepository(context),
            )
        }
    }

    fun getSummary(): LauncherTasksSummary {
        val selectedUserId = userRepository.currentUserId
        val snapshot = tasksRepository.getStreakSnapshot(selectedUserId)
        return LauncherTasksSummary(
            streak = snapshot.streak,
            total = snapshot.today.total,
            pending = snapshot.today.pending,
        )
    }

    fun getTaskGroups(): List<KidPending> {
        // groupBy keeps users in first-appearance order. topRewardTitle is the first non-blank
        // reward title in a group, or null if none.
        return getTaskItems()
            .groupBy { it.userId }
            .map { (userId, tasks) ->
                KidPending(
                    userId = userId,
                    userName = tasks.first().userName,
                    pendingCount = tasks.size,
                    topRewardTitle = tasks.firstNotNullOfOrNull { it.taskReward?.takeIf(String::isNotBlank) },
                    taskNames = tasks.map { it.taskName },
                )
            }
    }

    fun getTaskItems(): List<PendingNotificationModel> {
        val users = userRepository.loadUsers()
        val completions = tasksRepository.getCompletionsToday()
        val mapper = TaskRewardsMapper()
        // A null result from getActiveTasks counts as empty, so users with no active tasks produce
        // no items and do not appear in getTaskGroups.
        return users.flatMap { user ->
            mapper.getActiveTasks(tasksRepository.getTaskRewards(user.id, System.currentTimeMillis()), completions).orEmpty().map { taskRewards ->
                PendingNotificationModel(
                    userId = user.id,
                    userName = user.name.orEmpty(),
                    taskName = taskRewards.task.name,
                    taskReward = taskRewards.getRewardTitle(),
                )
            }
        }
    }

    fun getCounts(userId: Long? = null): TodayProgress {
        val completions = tasksRepository.getCompletionsToday()
        val mapper = TaskRewardsMapper()
        // A null userId keeps every user, while an id matching no user leaves both counts at zero.
        val users = userRepository.loadUsers().filter { userId == null || it.id == userId }
        var total = 0
        var pending = 0
        users.forEach { user ->
            val rewards = tasksRepository.getTaskRewards(user.id, System.currentTimeMillis())
            total += rewards.size
            pending += mapper.getActiveTasks(rewards, completions)?.size ?: 0
        }
        // Completed is derived, not counted. With 5 task rewards and 2 still active, completed is
        // 5 - 2 = 3.
        return TodayProgress(total = total, completed = total - pending)
    }

    fun getCurrentCounts(): TodayProgress = getCounts(userRepository.currentUserId)

    /**
     * The key defaults to true when never set, and the two methods below follow the same rule.
     */
    fun isLauncherBannerEnabled(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tasks_launcher_banner", true)
    }

    fun isDeviceNotificationEnabled(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tasks_device_notification", true)
    }

    fun isEmailNotificationEnabled(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tasks_email_notification", true)
    }
}
