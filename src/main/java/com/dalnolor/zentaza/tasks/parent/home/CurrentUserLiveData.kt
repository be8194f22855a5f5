package com.dalnolor.zentaza.tasks.parent.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.tasks2.ZentaZaUser as User
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal class CurrentUserLiveData(
    private val selectedUserLiveData: LiveData<Long>,
    private val usersLiveData: LiveData<List<User>>,
) : MediatorLiveData<User>() {
    private val executor by lazy {
        ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>())
    }

    // Only read and written on the executor thread.
    private var lastPosted: User? = null

    init {
        // A change in either source reruns the lookup, so the user follows both a new selection
        // and a reloaded user list.
        addSource(selectedUserLiveData) { refreshValueAsync() }
        addSource(usersLiveData) { refreshValueAsync() }
    }

    // Looks up the selected user in the user list and publishes it if it changed.
    private fun refreshValueAsync() {
        executor.execute {
            // Until both sources hold a value, or when the id is missing from the list, the
            // previous user stays published.
            val userId = selectedUserLiveData.value ?: return@execute
            val users = usersLiveData.value ?: return@execute
            users.find { it.id == userId }?.let {
                // Users equal to the last posted one are not republished, so observers are not
                // notified again when an unchanged list reloads.
                if (it != lastPosted) {
                    lastPosted = it
                    postValue(it)
                }
            }
        }
    }
}
