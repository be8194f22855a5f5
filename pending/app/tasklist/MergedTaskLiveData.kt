/*
 * Merges task rewards, today's completions and today's pending approvals into one task list with
 * statuses. Any source emission queues a recompute on a single background thread. That recompute
 * reads the current value of all three sources, passes them to TaskStatusMapper.applyStatuses, and
 * posts the result if it changed. Queued runs read live values rather than the emitted one, so
 * several may see the same state, and all but the first then post nothing.
 */
package app.tasklist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.data.TaskApproval
import app.data.TaskCompletion
import app.data.TaskRewards
import app.data.TaskStatusMapper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class MergedTaskLiveData(
    private val tasksLiveData: LiveData<List<TaskRewards>>,
    private val completionsToday: LiveData<List<TaskCompletion>>,
    private val pendingApprovalsToday: LiveData<List<TaskApproval>>
) : MediatorLiveData<List<TaskRewards>>() {

    private val executor: ExecutorService by lazy { createExecutor() }
    private val calculator: TaskStatusMapper by lazy { createCalculator() }

    // Only read and written by recompute(), which runs on the single executor thread.
    private var lastPosted: List<TaskRewards>? = null

    /**
     * MediatorLiveData observes these sources only while it has active observers, so nothing is
     * computed before something observes this LiveData.
     */
    init {
        addSource(tasksLiveData) { onTasksChanged(it) }
        addSource(completionsToday) { onCompletionsChanged(it) }
        addSource(pendingApprovalsToday) { onApprovalsChanged(it) }
    }

    private fun onTasksChanged(list: List<TaskRewards>?) = refresh()

    private fun onCompletionsChanged(list: List<TaskCompletion>?) = refresh()

    private fun onApprovalsChanged(list: List<TaskApproval>?) = refresh()

    private fun refresh() {
        executor.execute { recompute() }
    }

    companion object {

        private fun createExecutor(): ExecutorService {
            return Executors.newSingleThreadExecutor()
        }

        private fun createCalculator(): TaskStatusMapper {
            return TaskStatusMapper()
        }

        private fun MergedTaskLiveData.recompute() {
            val result = calculator.applyStatuses(
                tasksLiveData.value,
                completionsToday.value,
                pendingApprovalsToday.value
            )
            // Posts only when the result differs from the last posted value under List equality, so an
            // unchanged recompute does not notify observers.
            if (lastPosted != result) {
                lastPosted = result
                // postValue hands the value to the main thread; if several posts happen before it
                // runs, only the last is delivered.
                postValue(result)
            }
        }
    }
}
