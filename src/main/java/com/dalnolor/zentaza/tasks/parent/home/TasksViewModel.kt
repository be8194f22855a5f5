package com.dalnolor.zentaza.tasks.parent.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.dalnolor.zentaza.tasks.data.TasksRepository
import com.dalnolor.zentaza.tasks.data.UsersRepository

internal class TasksViewModel(
    private val tasksRepository: TasksRepository,
    private val userRepository: UsersRepository
) : ViewModel() {

    // Id of the selected user, initially the active user.
    private val selectedUserLiveData by lazy { MutableLiveData<Long>(userRepository.getActiveUserId()) }

    // Lists of all tasks.
    private val tasksWithRewards by lazy { tasksRepository.getTasksWithRewardsLiveData() }

    val users = userRepository.getUsersLiveData()

    // Selected user.
    val currentUserLiveData by lazy {
        // Created once per ViewModel and recomputed whenever the selected id or the user list
        // changes.
        CurrentUserLiveData(selectedUserLiveData, users)
    }

    // Lists of tasks filtered by the selected user.
    val tasksWithRewardsForCurrentUser by lazy {
        // Filters all tasks by whichever user currentUserLiveData publishes, so it follows
        // selectUser.
        TasksWithRewardsForCurrentUser(currentUserLiveData, tasksWithRewards)
    }

    // Whether tasks are empty.
    val areTasksEmpty by lazy { tasksWithRewards.map { it.isNullOrEmpty() } }

    // Whether tasks for the current user are empty.
    val areTasksForCurrentUserEmpty by lazy {
        // A null list counts as empty, the same as a user with no tasks.
        tasksWithRewardsForCurrentUser.map { it.isNullOrEmpty() }
    }

    // Selects a user.
    fun selectUser(userId: Long) {
        // This uses setValue, so it must be called on the main thread. An id not in the user list
        // leaves the previous user selected.
        selectedUserLiveData.value = userId
    }
}
