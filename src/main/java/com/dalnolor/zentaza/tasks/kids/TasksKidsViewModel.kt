/*
 * Supplies the kids screen with the active user, that user's pending tasks and whether that list
 * is empty, and records completions. Each derived LiveData is lazy and built once per ViewModel.
 * The user mapping re-reads the active user id on every users emission, while the task list reads
 * it only once, when first built.
 */
package com.dalnolor.zentaza.tasks.kids

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import app.tasks2.TaskRewards as TaskWithRewards
import com.dalnolor.zentaza.tasks.data.TasksRepository
import app.tasks2.ZentaZaUser as User
import com.dalnolor.zentaza.tasks.data.UsersRepository
import app.tasks.TaskEventNotifier as CompletionNotifier

/** [ViewModel] for the tasks kids experience. */
class TasksKidsViewModel(
    private val tasksRepository: TasksRepository,
    private val userRepository: UsersRepository,
    private val completionNotifier: CompletionNotifier,
) : ViewModel() {
  private val userLiveData: LiveData<User?> by lazy {
    userRepository.getUsersLiveData().map { users ->
      users?.firstOrNull { it.id == userRepository.getActiveUserId() }
    }
  }

  /**
   * The user id is captured here, so the filter keeps that id for this ViewModel's life even if
   * the active user changes.
   */
  private val tasksWithRewardsForCurrentUser: PendingTasksForDefaultUsersLiveData by lazy {
    PendingTasksForDefaultUsersLiveData(
        tasksRepository.getTasksForUserLiveData(userRepository.getActiveUserId()),
        tasksRepository.getCompletionsTodayLiveData())
  }

  private val areTasksForCurrentUserEmpty: LiveData<Boolean> by lazy {
    // Null and empty both map to true, and nothing is emitted until the pending list first posts.
    getTasksWithRewardsForCurrentUser().map { tasks -> tasks.isNullOrEmpty() }
  }

  /**
   * The write is only queued, so reward listeners can be notified before the completion is stored.
   */
  fun markTaskComplete(task: TaskWithRewards) {
    tasksRepository.markTaskComplete(task.task)

    for (reward in task.rewards) {
      completionNotifier.notifyListeners(reward.rewardActionType, reward.value)
    }
  }

  fun getAreTasksForCurrentUserEmptyLiveData() = areTasksForCurrentUserEmpty

  fun getCurrentUserLiveData(): LiveData<User?> = userLiveData

  fun getTasksWithRewardsForCurrentUser(): LiveData<List<TaskWithRewards>> {
    return tasksWithRewardsForCurrentUser
  }
}
