/*
 * Reads tasks with their rewards and today's completions through the task DAO, and records
 * completions on a single background thread. Each "today" query passes DateUtils.startOfDay of the
 * current time as its lower bound. The tasks-with-rewards LiveData is created once and shared, so
 * per-user views filter that one list in memory rather than running a query per user.
 */
package com.dalnolor.zentaza.tasks.data

import androidx.lifecycle.LiveData
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import androidx.lifecycle.map
import app.tasks2.DateUtils
import app.tasks2.Task
import app.tasks2.TaskCompletions as TaskCompletion
import app.tasks2.TaskRewards as TaskWithRewards
import com.dalnolor.zentaza.Utility

/**
 * Repository for the tasks and completions stored in the [TaskDatabase].
 *
 * Marking a task complete runs on a background thread.
 */
class TasksRepository(private val tasksDatabase: TaskDatabase) {

  /**
   * One lazily created worker thread runs completion writes one at a time, in the order
   * markTaskComplete submits them.
   */
  private val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

  /**
   * Built on first use and reused by both getTasksForUserLiveData and getTasksWithRewardsLiveData,
   * so they share one DAO observation.
   */
  private val tasksWithRewards: LiveData<List<TaskWithRewards>> by lazy {
    tasksDatabase.getTaskDao().observeAllTaskRewards()
  }

  fun markTaskComplete(task: Task) {
    executor.execute { insertCompletion(this, task) }
  }

  fun getCompletionsToday() = tasksDatabase.getTaskDao().getCompletions(DateUtils.startOfDay(System.currentTimeMillis()))

  /**
   * The start-of-day bound is fixed when this is called, so a LiveData kept past midnight still
   * filters from the previous day's start.
   */
  fun getCompletionsTodayLiveData() =
      tasksDatabase.getTaskDao().observeCompletions(DateUtils.startOfDay(System.currentTimeMillis()))

  fun getTasksForUser(userId: Long) = tasksDatabase.getTaskDao().getTaskRewards(userId)

  /**
   * Filters in memory on each emission of the shared list, keeping entries whose task.userId
   * equals userId.
   */
  fun getTasksForUserLiveData(userId: Long) =
      tasksWithRewards.map { list -> list.filter { it.task.userId == userId } }

  fun getTasksWithRewardsLiveData() = tasksWithRewards

  companion object {
    /**
     * Runs on the executor: the task update happens before the completion insert, and an exception
     * from either is logged and swallowed.
     */
    private fun insertCompletion(tasksRepository: TasksRepository, task: Task) {
      try {
        val db = tasksRepository.tasksDatabase
        val dao = db.getTaskDao()

        // The copy, with approved set to true, is what gets written back through updateTask.
        val updatedTask = task.copy()
        updatedTask.approved = true
        dao.updateTask(updatedTask)

        // Stamped with the start of today, the same date that the today queries filter on.
        val completion = TaskCompletion(DateUtils.startOfDay(System.currentTimeMillis()))
        completion.taskId = task.completionDate
        dao.insertCompletion(completion)
      } catch (ex: Exception) {
        Utility.logError("Failed to mark task complete", "Task", ex)
      }
    }
  }
}
