/*
 * Combines a tasks-with-rewards source and a today's-completions source into the list that
 * TaskRewardsMapper.getActiveTasks returns for them. Each emission from either source schedules a
 * recompute on one executor shared by all instances. The recompute reads both sources' current
 * values and posts only when the result differs from the last posted list.
 */
package com.dalnolor.zentaza.tasks.kids

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.tasks2.TaskCompletions as TaskCompletion
import app.tasks2.TaskRewards as TaskWithRewards
import app.tasks2.TaskRewardsMapper as TasksDataController
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** [MediatorLiveData] considering both tasks and completions */
internal class PendingTasksForDefaultUsersLiveData(
    private val tasksLiveData: LiveData<List<TaskWithRewards>>,
    private val completionsToday: LiveData<List<TaskCompletion>>
) : MediatorLiveData<List<TaskWithRewards>>() {

  /**
   * The companion executor runs recomputes one at a time across all instances, keeping the
   * lastPosted check and postValue in order.
   */
  private val executor: ExecutorService get() = sharedExecutor
  private val tasksDataController: TasksDataController by lazy { TasksDataController() }

  // Only read and written on the executor thread.
  private var lastPosted: List<TaskWithRewards>? = null

  private companion object {
    private val sharedExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
  }

  init {
    this.addSource(this.tasksLiveData) { refreshTasks() }
    this.addSource(this.completionsToday) { refreshTasks() }
  }

  private fun refreshTasks() {
    executor.execute { recomputeTasks() }
  }

  private fun recomputeTasks() {
    // Reading value off the main thread takes whatever each source holds at that moment, and
    // either is null before its first emission.
    val tasks =
        tasksDataController.getActiveTasks(
            this.tasksLiveData.value, this.completionsToday.value)
    // Uses list equality, so a recomputed list equal to the last one posts nothing.
    if (lastPosted != tasks) {
      lastPosted = tasks
      this.postValue(tasks)
    }
  }
}
