package com.dalnolor.zentaza.tasks.data

import androidx.lifecycle.LiveData
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import logging.Logger

/**
 * Repository for the tasks and completions stored in the [TaskDatabase].
 *
 * Marking a task complete runs on a background thread.
 */
class TasksRepository(private val tasksDatabase: TaskDatabase) {

  /**
   * A single thread runs the completion writes one at a time, in the order they were requested.
   */
  private val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

  /**
   * One DAO LiveData is created on first use and shared by every caller.
   */
  private val tasksWithRewards: LiveData<List<TaskWithRewards>> by lazy {
    tasksDatabase.taskDao().observeTasksWithRewards()
  }

  fun markTaskComplete(task: Task) {
    executor.execute { insertCompletion(this, task) }
  }

  fun getCompletionsToday() = tasksDatabase.taskDao().getCompletionsForDate(TodayDate.get())

  fun getCompletionsTodayLiveData() =
      tasksDatabase.taskDao().observeCompletionsForDate(TodayDate.get())

  fun getTasksForUser(userId: Long) = tasksDatabase.taskDao().getTasksWithRewardsForUser(userId)

  fun getTasksForUserLiveData(userId: Long) =
      tasksDatabase.taskDao().observeTasksWithRewardsForUser(userId)

  fun getTasksWithRewardsLiveData() = tasksWithRewards

  companion object {
    private fun insertCompletion(tasksRepository: TasksRepository, task: Task) {
      try {
        val db = tasksRepository.tasksDatabase
        val dao = db.taskDao()

        val updatedTask = task.copy()
        updatedTask.completed = true
        // The task is updated before the completion is inserted, so if the update throws, no
        // completion row is written.
        dao.update(updatedTask)

        // Stamped with TodayDate, the same date that the today queries filter on.
        val completion = TaskCompletion(TodayDate.get())
        completion.taskId = task.id
        dao.insert(completion)
      } catch (ex: Exception) {
        Logger.logError("Failed to mark task complete", "Task", ex)
      }
    }
  }
}
