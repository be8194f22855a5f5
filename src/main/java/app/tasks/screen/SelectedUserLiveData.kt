package app.tasks.screen

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.tasks2.ZentaZaUser
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal class SelectedUserLiveData(private val selectedUserId: LiveData<Long>,
                                    private val usersList: LiveData<List<ZentaZaUser>>) : MediatorLiveData<ZentaZaUser>() {
    private val executorLazy = lazy { createExecutor() }

    private fun createExecutor() =
        ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>())

    private val executor by executorLazy

    // Only read and written by findSelectedUser, one run at a time.
    private var lastPosted: ZentaZaUser? = null

    /**
     * Either source changing triggers a recompute that reads both current values.
     */
    init {
        addSource(selectedUserId) {
            onSelectedUserChanged(it)
        }
        addSource(usersList) {
            onUsersChanged(it)
        }
    }

    /**
     * The argument is ignored. The latest value is read again on the executor.
     */
    private fun onSelectedUserChanged(selectedId: Long?) {
        scheduleRefresh()
    }

    private fun onUsersChanged(users: List<ZentaZaUser>?) {
        scheduleRefresh()
    }

    private fun scheduleRefresh() {
        executor.execute {
            findSelectedUser()
        }
    }

    // Runs on the executor thread, so the result is posted
    private fun findSelectedUser() {
        // If the id or list is missing, or no user matches, the previous user stays published.
        val id = selectedUserId.value ?: return
        val users = usersList.value ?: return
        val user = users.firstOrNull { it.id == id } ?: return
        // Posting is skipped when the user equals the last posted one, which avoids extra observer
        // calls.
        if (user != lastPosted) {
            lastPosted = user
            postValue(user)
        }
    }
}
