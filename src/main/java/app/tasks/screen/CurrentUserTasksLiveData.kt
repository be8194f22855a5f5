package app.tasks.screen

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.tasks2.ZentaZaUser
import app.tasks2.TaskRewards
import java.util.ArrayList
import java.util.concurrent.Executors

/**
 * Publishes the tasks whose task.userId equals the current user's id. Filtering runs off the main
 * thread.
 */
internal class CurrentUserTasksLiveData(private val currentUserLiveData: LiveData<ZentaZaUser>,
                                        private val tasksLiveData: LiveData<List<TaskRewards>>) : MediatorLiveData<List<TaskRewards>>() {
    private val executorLazy = lazy { createExecutor() }

    private fun createExecutor() = Executors.newSingleThreadExecutor()

    /**
     * A single thread runs refreshes in the order they were scheduled.
     */
    private val executor by executorLazy

    // Only read and written on the executor thread.
    private var lastPosted: List<TaskRewards>? = null

    init {
        addSource(currentUserLiveData) {
            onUserChanged(it)
        }
        addSource(tasksLiveData) {
            onTasksChanged(it)
        }
    }

    private fun onUserChanged(user: ZentaZaUser?) {
        refresh()
    }

    private fun onTasksChanged(tasks: List<TaskRewards>?) {
        refresh()
    }

    private fun refresh() {
        executor.execute {
            filterTasksForUser()
        }
    }

    // Runs on the executor thread, so the result is posted
    private fun filterTasksForUser() {
        // No value is posted until both the task list and the user are available.
        val tasks = tasksLiveData.value ?: return
        val user = currentUserLiveData.value ?: return
        val userId = user.id
        val filtered = ArrayList<TaskRewards>()
        // Example: tasks for users 1, 2 and 1 with user id 1 give a two-item list. A user with no
        // tasks gets an empty list.
        for (task in tasks) {
            if (task.task.userId == userId) {
                filtered.add(task)
            }
        }
        // List equality compares elements, so a result equal to the last posted one is not
        // reposted.
        if (filtered != lastPosted) {
            lastPosted = filtered
            postValue(filtered)
        }
    }
}
