package com.dalnolor.zentaza.tasks.parent.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.tasks2.TaskRewards as TaskWithRewards
import app.tasks2.ZentaZaUser as User
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Emits only the tasks whose task.userId equals the current user's id. Nothing is emitted until
 * both sources hold a value.
 */
internal class TasksWithRewardsForCurrentUser(
    private val currentUser: LiveData<User>,
    private val tasksLiveData: LiveData<List<TaskWithRewards>>
) : MediatorLiveData<List<TaskWithRewards>>() {

    private val executor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    // Only read and written on the executor thread.
    private var lastPosted: List<TaskWithRewards>? = null

    init {
        // Re-filter whenever the current user or the task list changes
        addSource(currentUser) {
            scheduleFilter()
        }
        addSource(tasksLiveData) {
            scheduleFilter()
        }
    }

    private fun scheduleFilter() {
        // Filtering runs off the calling thread on one worker, so runs happen one at a time in the
        // order scheduled.
        executor.execute { filterTasksForUser() }
    }

    private fun filterTasksForUser() {
        val tasks = tasksLiveData.getValue() ?: return
        val user = currentUser.getValue() ?: return
        val tasksWithRewardsForCurrentUser =
            tasks.filter { it.task.userId == user.id }
        // List equality compares elements, so a result equal to the last posted one is not
        // re-emitted.
        if (tasksWithRewardsForCurrentUser != lastPosted) {
            lastPosted = tasksWithRewardsForCurrentUser
            postValue(tasksWithRewardsForCurrentUser)
        }
    }
}
