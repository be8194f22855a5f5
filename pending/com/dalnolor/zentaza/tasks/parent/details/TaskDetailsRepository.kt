package com.dalnolor.zentaza.tasks.parent.details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalnolor.zentaza.tasks.data.Reward
import com.dalnolor.zentaza.tasks.data.Task
import com.dalnolor.zentaza.tasks.data.TaskDatabase
import com.dalnolor.zentaza.tasks.data.TaskWithRewards
import java.util.concurrent.Executors

internal class TaskDetailsRepository(private val tasksDatabase: TaskDatabase) {
    private val executor by lazy { Executors.newSingleThreadExecutor() }

    fun insertTask(task: Task, reward: List<Reward>) = Executors.newSingleThreadExecutor().execute {
        tasksDatabase.tasksDao().insertTaskWithRewards(task, reward)
    }

    fun deleteTask(task: Task) = executor.execute {
        tasksDatabase.tasksDao().deleteTask(task)
    }

    fun getTaskWithRewards(id: Long?): LiveData<TaskWithRewards> {
        // A null id means a new task, so this returns a LiveData that holds no value until set. A
        // null result from the DAO is handled the same way.
        return if (id == null) MutableLiveData() else tasksDatabase.tasksDao().getTaskWithRewards(id) ?: MutableLiveData()
    }

    fun updateTaskRewards(taskRewards: TaskWithRewards) = Executors.newSingleThreadExecutor().execute {
        tasksDatabase.tasksDao().updateTask(taskRewards.task)
        // Only the first reward is written back. Any further rewards in the list are left
        // unchanged in the database.
        taskRewards.rewards.firstOrNull()?.let {
            tasksDatabase.tasksDao().updateReward(it)
        }
    }
}
