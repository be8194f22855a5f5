package app.tasks3

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.tasks2.TaskApprovals
import app.tasks2.TaskCompletions
import app.tasks2.TaskRewards
import app.tasks2.TaskRewardsMapper
import java.util.concurrent.Executors

/**
 * Merges tasks, today's completions and approvals into one list. A change in any source recomputes
 * it.
 */
internal class MergedTasksLiveData(
    private val tasksLiveData: LiveData<List<TaskRewards>>,
    private val completionsToday: LiveData<List<TaskCompletions>>,
    private val pendingApprovalsToday: LiveData<List<TaskApprovals>>,
) : MediatorLiveData<List<TaskRewards>>() {
    /**
     * A single thread keeps merges in order, so the last one posted reflects the latest sources.
     */
    private val executor get() = sharedExecutor
    private val mapper by lazy { TaskRewardsMapper() }

    // Only read and written on the executor thread.
    private var lastPosted: List<TaskRewards>? = null

    private companion object {
        private val sharedExecutor by lazy { Executors.newSingleThreadExecutor() }
    }

    init {
        addSource(tasksLiveData) { refresh() }
        addSource(completionsToday) { refresh() }
        addSource(pendingApprovalsToday) { refresh() }
    }

    private fun refresh() {
        executor.execute { merge() }
    }

    // Runs on the executor thread, so the result is posted.
    private fun merge() {
        // Any source value may still be null before that source has emitted.
        val mapped = mapper.applyApprovalState(
            tasksLiveData.value,
            completionsToday.value,
            pendingApprovalsToday.value
        )

        // Observers are not notified when the merged list equals the last posted value.
        if (lastPosted != mapped) {
            lastPosted = mapped
            postValue(mapped)
        }
    }
}
