/*
 * Wraps TaskDao for the task screens, turning "today" into start- and end-of-day timestamps from
 * DateUtils before each query. Approval requests are recorded on one background thread, while
 * approveTask runs on the caller's thread inside one database transaction and reports its outcome
 * as a UiState. Reads return either plain lists or Room LiveData, with the all-rewards stream
 * built once and shared. getStreakSnapshot gathers a user's tasks and a year of their completions
 * and passes them to StreakCalculator.
 */
package app.tasks2

import androidx.lifecycle.LiveData
import android.util.Log
import com.dalnolor.zentaza.tasks.data.TaskDatabase
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class TaskRepository(private val tasksDatabase: TaskDatabase) {

    /**
     * One worker thread means queued approval requests run one at a time, so their
     * check-then-insert steps never interleave; the thread is created on the first request.
     */
    private val executor: ExecutorService by lazy { createExecutor() }
    /**
     * Built on first use and returned to every caller of observeAllRewards, so all observers share
     * one Room query.
     */
    private val allRewards: LiveData<List<TaskRewards>> by lazy {
        loadAllRewardsObservable()
    }

    /**
     * Covers the span from the given moment to the end of that day, so passing a mid-day time
     * skips earlier completions.
     */
    fun getCompletions(date: Long): List<TaskCompletions> {
        return tasksDatabase.getTaskDao()
            .getCompletionsInRange(date, DateUtils.endOfDay(date))
    }

    fun getApproval(taskId: Long): TaskApprovals? {
        return tasksDatabase.getTaskDao()
            .getApprovalForDevice(taskId, DateUtils.startOfDay(System.currentTimeMillis()))
    }

    /**
     * Records an approval request for the task on a background thread,
     * unless one already exists for the current time slot.
     */
    fun requestApproval(taskId: Long, requestId: String, deviceId: String) {
        // Returns at once; the row may not exist yet when this call finishes.
        executor.execute {
            recordApprovalRequest(taskId, requestId, deviceId)
        }
    }
    /**
     * No approval with this requestId, or one with no task id or no task, gives Ready; an already
     * approved request gives Loading; a finished approval gives Empty; any exception is logged and
     * turned into Error, and the transaction rolls back so no partial writes remain.
     */
    fun approveTask(requestId: String): UiState {
        try {
            return tasksDatabase.runInTransaction<UiState?>(Callable {
                val dao = tasksDatabase.getTaskDao()
                val approval = dao.getApprovalByRequestId(requestId) ?: return@Callable UiState.Ready

                if (approval.status == ApprovalStatus.Approved.value) {
                    return@Callable UiState.Loading
                }

                val taskId = approval.taskId ?: return@Callable UiState.Ready

                val task = dao.getTaskById(taskId) ?: return@Callable UiState.Ready

                // copy resets both flags, so only approved is set here and rewarded ends up false.
                val updatedTask = task.copy()
                updatedTask.approved = true
                dao.updateTask(updatedTask)
                // The completion is stamped with the start of today, the same instant that
                // getCompletionsToday and observeCompletionsToday look up.
                val completion = TaskCompletions(DateUtils.startOfDay(System.currentTimeMillis()))
                completion.taskId = taskId
                // applyCompletion reloads the task and marks it approved again before inserting
                // the completion, all within this outer transaction.
                dao.applyCompletion(completion)

                // The request is marked approved last, so a later call with the same requestId
                // returns Loading instead of repeating the writes.
                approval.status = ApprovalStatus.Approved.value
                approval.approvedDate = System.currentTimeMillis()
                dao.updateApproval(approval)
                UiState.Empty
            })!!
        } catch (ex: Exception) {
            Log.e("Task", "Failed to approve task for requestId=$requestId", ex)
            return UiState.Error(ex.message)
        }
    }

    fun observeApprovals(): LiveData<List<TaskApprovals>> {
        return tasksDatabase.getTaskDao()
            .observeApprovals(DateUtils.startOfDay(System.currentTimeMillis()))
    }

    fun getTaskRewards(taskId: Long): List<TaskRewards> {
        return tasksDatabase.getTaskDao()
            .getRewardsForTask(taskId)
    }

    /**
     * Keeps only the user's tasks that StreakCalculator.isActiveOn accepts at the given timestamp.
     */
    fun getTaskRewards(userId: Long, timestamp: Long): List<TaskRewards> {
        return tasksDatabase.getTaskDao()
            .getTaskRewards(userId)
            .filter{
                StreakCalculator.isActiveOn(it.task, timestamp)
            }
    }

    fun observeAllRewards(): LiveData<List<TaskRewards>> {
        return allRewards
    }

    fun observeTaskRewards(taskId: Long): LiveData<List<TaskRewards>> {
        return tasksDatabase.getTaskDao()
            .observeRewardsForTask(taskId)
    }

    fun getCompletionsToday(): List<TaskCompletions> {
        return tasksDatabase.getTaskDao()
            .getCompletions(DateUtils.startOfDay(System.currentTimeMillis()))
    }

    fun observeCompletionsToday(): LiveData<List<TaskCompletions>> {
        return tasksDatabase.getTaskDao()
            .observeCompletions(DateUtils.startOfDay(System.currentTimeMillis()))
    }

    fun getStreakSnapshot(userId: Long, historyDays: Int = 3, forwardDays: Int = 3): StreakSnapshot {
        val today = DateUtils.startOfDay(System.currentTimeMillis())
        val tasks = tasksDatabase.getTaskDao()
            .getTaskRewards(userId)
            .map { it.task }
        // Tasks without a key are dropped, and the set gives fast membership checks below.
        val taskIds = tasks.mapNotNull { it.completionDate }.toSet()

        // Reads from 365 days before today to the end of today; for example, today at midnight T
        // gives addDays(T, -365) through endOfDay(T).
        val completions = tasksDatabase.getTaskDao()
            .getCompletionsInRange(DateUtils.addDays(today, -365), DateUtils.endOfDay(today))
            .filter { taskIds.contains(it.taskId) }
        return StreakCalculator.buildSnapshot(today, tasks, completions, historyDays, forwardDays)
    }

    /**
     * Exceptions are logged and swallowed, so a failed write is never reported to the caller of
     * requestApproval.
     */
    private fun recordApprovalRequest(taskId: Long, requestId: String, requestedDeviceId: String) {
        try {
            val dao = tasksDatabase.getTaskDao()
            // When getApprovalForDevice returns a row, nothing is inserted, even if that row's
            // requestId differs.
            val current = dao.getApprovalForDevice(taskId, DateUtils.startOfDay(System.currentTimeMillis()))
            if (current != null) {
                return
            }

            val approval = TaskApprovals(taskId, requestId, System.currentTimeMillis(), requestedDeviceId)
            dao.insertApproval(approval)
        } catch (ex: Exception) {
            Log.e("Task", "Failed to record approval request", ex)
        }
    }

    private fun createExecutor(): ExecutorService {
        return Executors.newSingleThreadExecutor()
    }

    private fun loadAllRewardsObservable(): LiveData<List<TaskRewards>> {
        return tasksDatabase.getTaskDao().observeAllTaskRewards()
    }
}
