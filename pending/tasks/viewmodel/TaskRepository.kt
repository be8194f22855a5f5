package tasks.viewmodel

import androidx.lifecycle.b0_2
import androidx.lifecycle.e0_2
import app.data.Task
import app.data.TaskRewards
import com.dalnolor.zentaza.tasks.data.Reward
import com.dalnolor.zentaza.tasks.data.TaskDatabase
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class TaskRepository(tasksDatabase: TaskDatabase) {

    private val database = tasksDatabase
    /**
     * Built on first use by deleteTask; one thread keeps deletes in submission order.
     */
    private val executor = lazy { createExecutor() }

    fun insertRewards(task: Task, reward: List<Reward>) {
        // Runs off the calling thread, so the caller gets no result or completion signal.
        Executors.newSingleThreadExecutor().execute {
            runInsertRewards(this, task, reward)
        }
    }

    fun deleteTask(task: Task) {
        getExecutor().execute {
            runDeleteTask(this, task)
        }
    }

    // Falls back to an empty live data when there is no id or nothing is found.
    fun getTaskRewards(id: Long?): b0_2<TaskRewards> {
        id?.let {
            return database.taskDao().getTaskRewards(id) ?: e0_2()
        }
        return e0_2()
    }

    fun updateTaskRewards(taskRewards: TaskRewards) {
        Executors.newSingleThreadExecutor().execute {
            runUpdateTaskRewards(this, taskRewards)
        }
    }

    private fun getExecutor(): ExecutorService = executor.value

    companion object {

        private fun runInsertRewards(repository: TaskRepository, task: Task, rewards: List<Reward>) {
            repository.database.taskDao().insertTaskWithRewards(task, rewards)
        }

        private fun runDeleteTask(repository: TaskRepository, task: Task) {
            repository.database.taskDao().deleteTask(task)
        }

        private fun createExecutor(): ExecutorService = Executors.newSingleThreadExecutor()

        private fun runUpdateTaskRewards(repository: TaskRepository, taskRewards: TaskRewards) {
            // The task is written before its reward, as two separate DAO calls.
            repository.database.taskDao().updateTask(taskRewards.task)
            // Only the first reward is written; any later rewards in the list are left as they
            // are.
            taskRewards.rewards.firstOrNull()?.let {
                repository.database.taskDao().updateReward(it)
            }
        }

    }
}
