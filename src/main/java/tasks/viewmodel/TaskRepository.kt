/*
 * Sits between task screens and the TaskDatabase DAO. Writes (insert, delete, update) are queued
 * on one lazily built single-thread executor, so they leave the caller's thread and run in
 * submission order. Reads return the DAO's LiveData directly. Each queued lambda passes the
 * repository to a companion helper, which reaches the DAO through the private database field.
 */
package tasks.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.tasks2.Task
import app.tasks2.TaskRewards
import com.dalnolor.zentaza.tasks.data.Reward
import com.dalnolor.zentaza.tasks.data.TaskDatabase
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class TaskRepository(tasksDatabase: TaskDatabase) {

    private val database = tasksDatabase
    /**
     * Built on first use; one thread keeps writes in submission order.
     */
    private val executor = lazy { createExecutor() }

    fun insertRewards(task: Task, reward: List<Reward>) {
        getExecutor().execute {
            runInsertRewards(this, task, reward)
        }
    }

    fun deleteTask(task: Task) {
        getExecutor().execute {
            runDeleteTask(this, task)
        }
    }

    // Falls back to an empty live data when there is no id or nothing is found.
    fun getTaskRewards(id: Long?): LiveData<TaskRewards?> {
        id?.let {
            // A fresh MutableLiveData has no value, so observers get no callback at all rather
            // than a null.
            return database.getTaskDao().observeTaskRewardsById(id) ?: MutableLiveData()
        }
        return MutableLiveData()
    }

    fun updateTaskRewards(taskRewards: TaskRewards) {
        getExecutor().execute {
            runUpdateTaskRewards(this, taskRewards)
        }
    }

    private fun getExecutor(): ExecutorService = executor.value

    companion object {

        private fun runInsertRewards(repository: TaskRepository, task: Task, rewards: List<Reward>) {
            repository.database.getTaskDao().saveTaskWithRewards(task, rewards)
        }

        private fun runDeleteTask(repository: TaskRepository, task: Task) {
            // The DAO call is keyed on completionDate; a task whose completionDate is null causes
            // no DAO call. The current epoch milliseconds go in as the second argument.
            task.completionDate?.let { repository.database.getTaskDao().markTaskDeleted(it, System.currentTimeMillis()) }
        }

        private fun createExecutor(): ExecutorService = Executors.newSingleThreadExecutor()

        private fun runUpdateTaskRewards(repository: TaskRepository, taskRewards: TaskRewards) {
            repository.database.getTaskDao().updateTask(taskRewards.task)
            // Only the first reward, if any, is written back; an empty list updates the task
            // alone.
            taskRewards.rewards.firstOrNull()?.let {
                repository.database.getTaskDao().updateReward(it)
            }
        }

    }
}
