/*
 * Runs task DAO writes one at a time, in submission order, on a lazily created single background
 * thread, while reads return the DAO's LiveData directly.
 */
package com.dalnolor.zentaza.tasks.parent.details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalnolor.zentaza.tasks.data.Reward
import app.tasks2.Task
import com.dalnolor.zentaza.tasks.data.TaskDatabase
import app.tasks2.TaskRewards as TaskWithRewards
import java.util.concurrent.Executors

internal class TaskDetailsRepository(private val tasksDatabase: TaskDatabase) {
    private val executor by lazy { Executors.newSingleThreadExecutor() }

    fun insertTask(task: Task, reward: List<Reward>) = executor.execute {
        tasksDatabase.getTaskDao().saveTaskWithRewards(task, reward)
    }

    fun deleteTask(task: Task) = executor.execute {
        // Skipped when completionDate is null; otherwise that date and the current time go to the
        // DAO.
        task.completionDate?.let { tasksDatabase.getTaskDao().markTaskDeleted(it, System.currentTimeMillis()) }
    }

    fun getTaskWithRewards(id: Long?): LiveData<TaskWithRewards> {
        // A null id or null DAO result yields an empty LiveData holding no value.
        return if (id == null) MutableLiveData() else tasksDatabase.getTaskDao().observeTaskRewardsById(id) as LiveData<TaskWithRewards>? ?: MutableLiveData()
    }

    fun updateTaskRewards(taskRewards: TaskWithRewards) = executor.execute {
        tasksDatabase.getTaskDao().updateTask(taskRewards.task)
        // Only the first reward, if any, is written.
        taskRewards.rewards.firstOrNull()?.let {
            tasksDatabase.getTaskDao().updateReward(it)
        }
    }
}
