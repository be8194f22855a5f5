/*
 * Backs the task list screen: it exposes the selected user, the task list with statuses and an
 * empty flag as LiveData built lazily on first access, and it handles two task actions.
 * publishTaskToIntegration asks the KP integration for a message, files an approval request with a
 * fresh request id and broadcasts a TaskApprovalInfo. submitCompletion approves the device's
 * pending request and notifies completionNotifier once per reward. Completion work and analytics
 * run on one single-thread executor, which onCleared shuts down.
 */
package app.tasklist

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import dalnolor.tasks.TaskAnalytics
import app.data.ZentaZaUser
import app.data.Result2
import app.data.TaskItemRepository
import app.data.TaskRepository
import app.data.TaskRewards
import app.tasks.TaskApprovalInfo
import app.tasks.TaskApprovalNotifier
import app.tasks.TaskEventNotifier
import com.dalnolor.integrations.IntegrationsHolder
import com.dalnolor.integrations.KpIntegration
import com.dalnolor.zentaza.tasks.data.Reward
import com.dalnolor.zentaza.tasks.data.RewardActionType
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class TaskListViewModel(
    private val application: Application,
    private val tasksRepository: TaskRepository,
    private val userRepository: TaskItemRepository,
    private val completionNotifier: TaskEventNotifier
) : ViewModel() {
    val selectedUser: LiveData<ZentaZaUser?> by lazy {
        createSelectedUserLiveData()
    }

    /**
     * Tasks with their statuses, recalculated on a background thread whenever
     * the tasks, today's completions or today's pending approvals change.
     */
    val tasks: LiveData<List<TaskRewards>> by lazy {
        createTaskSummary()
    }

    /**
     * Reading this also builds tasks; the value is true while the list is null or empty.
     */
    val emptyState: LiveData<Boolean> by lazy {
        createEmptyLiveData()
    }

    private val executor: ExecutorService by lazy {
        createExecutor()
    }

    /**
     * Tasks without a rewardId are ignored; the repository work runs off the calling thread.
     */
    fun submitCompletion(task: TaskRewards) {
        task.task.rewardId?.let { rewardId ->
            executor.execute({ recordCompletion(rewardId, task) })
        }
    }

    fun publishTaskToIntegration(task: TaskRewards) {
        // Without the integration, or with a null or empty message, nothing is requested or
        // broadcast.
        val integration = IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP) as KpIntegration?
        if (integration != null) {
            val message = integration.getMessage(application)
            if (!message.isNullOrEmpty()) {
                task.task.rewardId?.let { itemId ->
                    val requestId = UUID.randomUUID().toString()
                    // requestApproval runs on the calling thread; only the analytics call below
                    // goes to the executor.
                    tasksRepository.requestApproval(itemId, requestId, message)
                    // Only the first reward feeds analytics and the broadcast; when values are
                    // missing, userId and rewardActionType fall back to -1 and the value and
                    // package to null.
                    val reward = task.rewards.firstOrNull()
                    executor.execute {
                        logCompletion(reward, task)
                    }
                    TaskApprovalNotifier.getInstance().notifyListeners(
                        TaskApprovalInfo(
                            itemId,
                            requestId,
                            message,
                            task.task.userId ?: -1,
                            task.task.name,
                            reward?.rewardActionType ?: -1,
                            reward?.value,
                            reward?.targetAppPackage
                        )
                    )
                }
            }
        }
    }

    private fun logCompletion(reward: Reward?, item: TaskRewards) {
        // Any exception from analytics or the task count is swallowed, so it never escapes the
        // executor thread.
        try {
            TaskAnalytics.logTaskCompletionRequested(
                reward?.rewardActionType,
                com.dalnolor.zentaza.tasks.data.TaskRepository.create(application)
                    .countTasks(item.task.userId)
            )
        } catch (e: Exception) {

        }
    }

    /**
     * Approves the pending approval request for the given reward id. When the result
     * is [Result2.Loading], the approval is logged and listeners are notified of each reward.
     */
    private fun recordCompletion(itemId: Long, item: TaskRewards) {
        val completion = tasksRepository.getApprovalForDevice(itemId)
        if (completion != null &&
            tasksRepository.approveTask(completion.requestId) is Result2.Loading
        ) {
            // Analytics failures are swallowed here so that the reward notifications below still
            // go out.
            try {
                val reward = item.rewards.firstOrNull()
                TaskAnalytics.logTaskApproved(
                    "local",
                    reward?.rewardActionType,
                    completion.requestedDate,
                    com.dalnolor.zentaza.tasks.data.TaskRepository.create(application)
                        .countTasks(item.task.userId)
                )
            } catch (e: Exception) {
            }

            // Every reward is notified, not only the first one used for analytics.
            item.rewards.forEach {
                var value = it.value
                // Encodes the target into the value: an App reward with targetAppPackage pkg.a and
                // value 30 sends pkg.a:30, Category2 prefixes targetCategoryId in the same way,
                // and other types send the value unchanged.
                when (it.rewardActionType) {
                    RewardActionType.App.value -> {
                        value = "${it.targetAppPackage}:${it.value}"
                    }
                    RewardActionType.Category2.value -> {
                        value = "${it.targetCategoryId}:${it.value}"
                    }
                }
                completionNotifier.notifyListeners(
                    it.rewardActionType,
                    value
                )
            }
        }
    }


    override fun onCleared() {
        super.onCleared()
        // Queued executor work still runs, but no new work is accepted afterwards.
        executor.shutdown()
    }

    companion object {
        private fun createExecutor():ExecutorService{
            return Executors.newSingleThreadExecutor()
        }

        private fun TaskListViewModel.createSelectedUserLiveData(): LiveData<ZentaZaUser?> {
            return userRepository.observeItems().map { list ->
                findSelectedUser(list)
            }

        }


        private fun TaskListViewModel.createEmptyLiveData(): LiveData<Boolean> {
            return tasks.map(::isEmptyList)
        }

        private fun TaskListViewModel.createTaskSummary(): LiveData<List<TaskRewards>> {
            // userRepository.timestamp is read once, when tasks is first accessed.
            return MergedTaskLiveData(
                tasksRepository.observeTaskRewards(userRepository.timestamp),
                tasksRepository.observeCompletions(),
                tasksRepository.observeApprovals()
            )
        }

        private fun TaskListViewModel.findSelectedUser(
            list: List<ZentaZaUser>?
        ): ZentaZaUser? {
            // Null when the list is null or when no user's id equals userRepository.timestamp.
            return list
                ?.firstOrNull { it.id == userRepository.timestamp }
        }

        private fun isEmptyList(list: List<TaskRewards>?): Boolean {

            return (list == null || list.isEmpty())
        }
    }


}
