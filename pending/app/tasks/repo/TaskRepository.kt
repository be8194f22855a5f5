/*
 * Wraps the task DAO: reads come back as LiveData, and writes are handed to background executors
 * so the calling thread never runs a database insert or update. Saving and adding rewards each
 * start a new single-thread executor per call, while markTaskCompleted reuses one executor created
 * on first use.
 */
package app.tasks.repo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.tasks2.Task2
import app.tasks2.TaskRewards
import com.dalnolor.zentaza.tasks.data.Reward
import com.dalnolor.zentaza.tasks.data.TaskDatabase
import java.util.concurrent.Executors

class TaskRepository(private val database: TaskDatabase) {

    private val executorLazy = lazy { createExecutor() }

    private fun createExecutor() = Executors.newSingleThreadExecutor()

    private val executor by executorLazy

    /**
     * A null id, or a null result from the DAO, yields a MutableLiveData that holds no value, so
     * observers of that instance get no callback instead of receiving a null.
     */
    fun observeTaskRewards(taskId: Long?): LiveData<TaskRewards> {
        if (taskId == null) {
            return MutableLiveData()
        }
        return database.getTaskDao().observeTaskRewards(taskId) ?: MutableLiveData()
    }

    fun saveTaskRewards(taskRewards: TaskRewards) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            persistTaskAndReward(taskRewards)
        }
    }

    private fun persistTaskAndReward(taskRewards: TaskRewards) {
        database.getTaskDao().insertTask(taskRewards.task)
        taskRewards.rewards.firstOrNull()?.let {
            database.getTaskDao().insertReward(it)
        }
    }

    fun addRewards(task: Task2, reward: List<Reward>) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            saveRewards(task, reward)
        }
    }

    private fun saveRewards(task: Task2, rewards: List<Reward>) {
        database.getTaskDao().insertRewards(task, rewards)
    }

    fun markTaskCompleted(task: Task2) {
        task.completionDate?.let {
            executor.execute { updateCompletionTime(it) }
        }
    }

    private fun updateCompletionTime(task: Long) {
        database.getTaskDao().updateCompletionTime(task, System.currentTimeMillis())
    }
}
