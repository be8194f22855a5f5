/*
 * Holds the state of a day-by-day task screen, with two inputs, todayMillis and selectedDate, from
 * which every exposed LiveData is lazily derived together with repository streams. tasksLive
 * merges today's tasks and is rebuilt when todayMillis changes. tasksForDateLive shows that list
 * for today and loads past days on the single background executor. A streak snapshot, reloaded in
 * the background on each tasksLive emission, feeds the summary, status and day-strip values.
 * selectDate and refreshToday are the only methods that change the inputs, and they set values
 * directly, so they must run on the main thread.
 */
package app.tasks3

import android.app.Application
import android.text.format.DateFormat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import app.tasks.TaskAnalytics
import app.tasks2.DateUtils
import app.tasks2.ZentaZaUser
import app.tasks2.StreakSnapshot
import app.tasks2.TaskRepository
import app.tasks2.TaskRewards
import app.tasks2.TaskRewardsMapper
import app.tasks2.UiState
import app.tasks2.UserRepository
import com.dalnolor.integrations.KpIntegration
import com.dalnolor.integrations.IntegrationsHolder
import com.dalnolor.zentaza.tasks.data.RewardActionType
import com.dalnolor.zentaza.tasks.kids.DayState
import app.tasks.TaskEventNotifier
import com.dalnolor.zentaza.R
import app.taskcore.TaskSyncQueue
import app.taskcore.TaskSyncRequest
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors

internal class TasksViewModel(
    private val application: Application,
    private val tasksRepository: TaskRepository,
    private val userRepository: UserRepository,
    private val completionNotifier: TaskEventNotifier,
) : ViewModel() {
    /**
     * One single-thread executor runs streak loads, past-day loads and approval work in the order
     * they are submitted; onCleared shuts it down, after which it accepts no new work.
     */
    private val backgroundExecutor by lazy { Executors.newSingleThreadExecutor() }
    /**
     * Start of the current day in epoch milliseconds; only refreshToday changes it, and each
     * change makes tasksLive switch to fresh streams.
     */
    private val todayMillis: MutableLiveData<Long> =
        MutableLiveData(DateUtils.startOfDay(System.currentTimeMillis()))
    /**
     * The non-null assertion holds because todayMillis was created with a value on the line above.
     */
    private val selectedDate: MutableLiveData<Long> = MutableLiveData(todayMillis.value!!)
    private val selectedDateLive: LiveData<Long> = selectedDate
    /**
     * Only the executor thread reads and sets this flag, so the streak-shown event is logged at
     * most once for each view model.
     */
    @Volatile
    private var hasLoggedToday = false

    /**
     * The current user is the entry whose id equals userRepository.currentUserId; this is null when
     * the list is null or nothing matches.
     */
    val currentUserLive: LiveData<ZentaZaUser?> by lazy {
        // currentUserId is read each time the user list emits, not when this LiveData is created.
        userRepository.getUsers().map { users ->
            users?.firstOrNull { it.id == userRepository.currentUserId }
        }
    }

    val tasksLive: LiveData<List<TaskRewards>> by lazy {
        // Each todayMillis value builds a new MergedTasksLiveData over newly requested repository
        // streams for the user current at that moment, and switchMap stops observing the previous
        // one.
        todayMillis.switchMap {
            MergedTasksLiveData(
                tasksRepository.observeTaskRewards(userRepository.currentUserId),
                tasksRepository.observeCompletionsToday(),
                tasksRepository.observeApprovals()
            )
        }
    }

    private val streakSnapshotLive: LiveData<StreakSnapshot?> by lazy {
        // The snapshot arrives later through postValue from the executor, so it can briefly lag
        // behind the task list it was triggered by.
        MediatorLiveData<StreakSnapshot?>().apply {
            addSource(tasksLive) { loadStreak(this) }
        }
    }

    val tasksForDateLive: LiveData<List<TaskRewards>> by lazy {
        // For a past day, every tasksLive emission also starts another background load of that
        // day.
        MediatorLiveData<List<TaskRewards>>().apply {
            addSource(selectedDate) { updateTasksForDate(this) }
            addSource(tasksLive) { updateTasksForDate(this) }
        }
    }

    val isCompletionEmpty: LiveData<Boolean> by lazy {
        // A null list counts as empty.
        tasksForDateLive.map { tasks -> tasks.isNullOrEmpty() }
    }

    val hasChanged: LiveData<Boolean> by lazy {
        // The value is only recomputed when selectedDate emits; refreshToday sets todayMillis
        // first, so the reset to today emits false.
        selectedDate.map { it != todayMillis.value }
    }

    val dateLabel: LiveData<String> by lazy {
        selectedDate.map { selectedDate ->
            if (selectedDate == todayMillis.value) {
                application.getString(R.string.tasks_today_title)
            } else {
                // The EEEMMMd skeleton lets the locale choose the order and punctuation of
                // weekday, month and day.
                application.getString(R.string.tasks_past_day_title, formatDate(selectedDate, "EEEMMMd"))
            }
        }
    }

    val dayLabel: LiveData<String> by lazy {
        tasksForDateLive.map { tasks ->
            val safeTasks = tasks ?: emptyList()
            // Only approved tasks count as done; for example, 2 approved out of 5 tasks passes 2
            // and 5 to the string.
            val completed = safeTasks.count { it.task.approved }
            application.getString(R.string.tasks_done_of_total, completed, safeTasks.size)
        }
    }

    val summaryText: LiveData<String> by lazy {
        streakSnapshotLive.map { snapshot -> countText(snapshot) }
    }

    val progressPercent: LiveData<Int> by lazy {
        tasksForDateLive.map { tasks ->
            val safeTasks = tasks ?: emptyList()
            if (safeTasks.isEmpty()) {
                // An empty list returns 0 here, which keeps the division below from dividing by
                // zero.
                0
            } else {
                // Integer division rounds down: 2 approved out of 3 tasks gives 200 / 3 = 66.
                val completed = safeTasks.count { it.task.approved }
                (completed * 100) / safeTasks.size
            }
        }
    }

    val statusText: LiveData<String> by lazy {
        streakSnapshotLive.map { snapshot ->
            val today = snapshot?.today
            val streak = snapshot?.streak ?: 0
            // The cases are checked in order, so a day with no tasks never reaches the
            // pending-count branches, and the pending count both picks the plural form and fills
            // it.
            when {
                today == null || today.total == 0 ->
                    application.getString(R.string.tasks_none_today)
                today.isComplete ->
                    application.getString(R.string.tasks_all_done)
                streak == 0 ->
                    application.resources.getQuantityString(R.plurals.tasks_left_no_streak, today.pending, today.pending)
                else ->
                    application.resources.getQuantityString(R.plurals.tasks_left_with_streak, today.pending, today.pending)
            }
        }
    }

    val dayItemsLive: LiveData<List<DayItem>> by lazy {
        MediatorLiveData<List<DayItem>>().apply {
            // Nothing is emitted until a streak snapshot exists, so selection changes made before
            // the first snapshot only take effect once it arrives.
            addSource(streakSnapshotLive) { updateDayItems(this) }
            addSource(selectedDate) { updateDayItems(this) }
        }
    }

    private fun countText(snapshot: StreakSnapshot?): String {
        val streak = snapshot?.streak ?: 0
        // A missing snapshot is shown as 0.
        return streak.toString()
    }

    private fun loadStreak(live: MediatorLiveData<StreakSnapshot?>) {
        backgroundExecutor.execute {
            // If the repository or analytics throws, the exception is ignored and the previous
            // snapshot stays in place.
            try {
                val snapshot = tasksRepository.getStreakSnapshot(userRepository.currentUserId)
                if (!hasLoggedToday) {
                    hasLoggedToday = true
                    TaskAnalytics.logStreakShown(snapshot.streak)
                }
                live.postValue(snapshot)
            } catch (_: Exception) {
            }
        }
    }

    private fun updateTasksForDate(target: MediatorLiveData<List<TaskRewards>>) {
        // A null selection falls back to today. Today's list is copied straight from tasksLive on
        // the calling thread and is skipped while tasksLive has no value; a past day is loaded on
        // the executor.
        val date = selectedDate.value ?: todayMillis.value!!
        if (date != todayMillis.value) {
            backgroundExecutor.execute { loadTasksForDate(date, target) }
        } else {
            tasksLive.value?.let { tasks -> target.value = tasks }
        }
    }

    private fun loadTasksForDate(date: Long, target: MediatorLiveData<List<TaskRewards>>) {
        val tasks = tasksRepository.getTaskRewards(userRepository.currentUserId, date)
        val completions = tasksRepository.getCompletions(date)
        // Past days are mapped from tasks and completions only, with no pending approvals.
        val mapped = TaskRewardsMapper().applyApprovalState(tasks, completions)
        // Drop the result if another day was selected in the meantime.
        if (selectedDate.value == date) {
            target.postValue(mapped)
        }
    }

    private fun updateDayItems(target: MediatorLiveData<List<DayItem>>) {
        // Returns without change until a snapshot exists; otherwise the whole list is rebuilt.
        val snapshot = streakSnapshotLive.value ?: return
        val selected = selectedDate.value ?: todayMillis.value!!
        target.value = buildDayItems(snapshot, selected)
    }

    private fun buildDayItems(snapshot: StreakSnapshot, selected: Long): List<DayItem> {
        val todayStart = snapshot.today.dayStart
        // Today and the three days before it are selectable, the same range that selectDate
        // accepts; with today as day D, days D-3 through D are selectable.
        val visibleStart = DateUtils.addDays(todayStart, -(3))
        return snapshot.days.map { summary ->
            val dayStart = summary.dayStart
            val isToday = dayStart == todayStart
            // Order matters: a future day is FUTURE even when complete, a complete day wins over
            // EMPTY, only today with unfinished tasks is IN_PROGRESS, and any other past day is
            // MISSED.
            val status = when {
                dayStart > todayStart -> DayState.FUTURE
                summary.isComplete -> DayState.COMPLETE
                summary.total == 0 -> DayState.EMPTY
                isToday -> DayState.IN_PROGRESS
                else -> DayState.MISSED
            }
            val label = if (isToday)
                // Both labels are uppercased with Locale.ROOT so casing does not follow the device
                // locale.
                application.getString(R.string.tasks_today_short).uppercase(Locale.ROOT) else formatDate(dayStart, "EEE").uppercase(Locale.ROOT)
            val number = formatDate(dayStart, "d")
            val selectable = dayStart in visibleStart..todayStart
            DayItem(
                dayStart = dayStart,
                label = label,
                number = number,
                state = status,
                isToday = isToday,
                isSelected = dayStart == selected,
                isSelectable = selectable,
            )
        }
    }

    private fun formatDate(timeMillis: Long, pattern: String): String {
        val locale = Locale.getDefault()
        // The skeleton becomes the locale's best pattern before formatting in the default time
        // zone.
        val skeleton = DateFormat.getBestDateTimePattern(locale, pattern)
        // android.text.format.DateFormat reads the stand-alone fields ('c', 'L') the skeleton may give.
        return DateFormat.format(skeleton, timeMillis).toString()
    }

    fun logTaskCompletion(item: TaskRewards) {
        // task.completionDate is used as the task id, and a null id returns before any work is
        // done.
        val taskId = item.task.completionDate ?: return
        backgroundExecutor.execute {
            val approval = tasksRepository.getApproval(taskId)
            // Listeners are notified only when a pending approval exists and approveTask returns
            // UiState.Empty.
            if (approval != null && tasksRepository.approveTask(approval.requestId) is UiState.Empty) {
                try {
                    // Failures while building the counts or logging are ignored, so the reward
                    // notifications below still run.
                    TaskAnalytics.logTaskApproved(
                        "local",
                        item.rewards.firstOrNull()?.rewardActionType,
                        approval.requestedDate,
                        com.dalnolor.zentaza.tasks.data.TaskRepository.create(application).getCounts(item.task.userId)
                    )
                } catch (_: Exception) {
                }
                // Each reward is notified once, in list order.
                item.rewards.forEach {
                    // Category rewards become "category:value" and app rewards "package:value", e.g.
                    // name Tablet and value 30 give "Tablet:30". Other types use the value alone.
                    val label = when (it.rewardActionType) {
                        RewardActionType.Category2.value -> "${it.targetCategoryId}:${it.value}"
                        RewardActionType.App.value -> "${it.targetAppPackage}:${it.value}"
                        else -> it.value
                    }
                    completionNotifier.notifyListeners(it.rewardActionType, label)
                }
            }
        }
    }

    fun sendTaskToZentaZa(item: TaskRewards) {
        // Returns quietly unless the integration is present and gives a non-empty identifier and
        // the task has a completionDate.
        val integration = IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP) as KpIntegration?
            ?: return
        val identifier = integration.getMessage(application)
        if (identifier == null || identifier.isEmpty()) return
        val taskId = item.task.completionDate ?: return
        val requestId = UUID.randomUUID().toString()
        // The approval request is recorded on the calling thread with a fresh random request id,
        // and the same id goes into the sync request queued below.
        tasksRepository.requestApproval(taskId, requestId, identifier)
        val reward = item.rewards.firstOrNull()
        backgroundExecutor.execute {
            try {
                TaskAnalytics.logTaskCompletionRequested(
                    reward?.rewardActionType,
                    com.dalnolor.zentaza.tasks.data.TaskRepository.create(application).getCounts(item.task.userId)
                )
            } catch (_: Exception) {
            }
        }
        // A null user id is sent as -1L and a missing reward type as -1.
        TaskSyncQueue.getInstance().enqueue(
            TaskSyncRequest(
                taskId,
                requestId,
                identifier,
                item.task.userId ?: -1L,
                item.task.name,
                reward?.rewardActionType ?: -1,
                reward?.value,
                reward?.title
            )
        )
    }

    fun selectDate(timeMillis: Long) {
        val today = todayMillis.value ?: return
        val visibleStart = DateUtils.addDays(today, -(3))
        // Accepts only days from three days before today through today; reselecting the current
        // day does nothing.
        if (timeMillis <= today && timeMillis >= visibleStart) {
            if (selectedDate.value == null || timeMillis != selectedDate.value) {
                selectedDate.value = timeMillis
                if (timeMillis != todayMillis.value) {
                    // 8.64E7 ms = one day
                    val daysAgo = Math.round((today - timeMillis) / 8.64E7).toInt()
                    TaskAnalytics.logPastDayViewed(daysAgo)
                }
            }
        }
    }

    fun refreshToday() {
        val refreshed = DateUtils.startOfDay(System.currentTimeMillis())
        val currentToday = todayMillis.value
        // Acts only when the day has moved on. todayMillis is set first so tasksLive switches
        // streams and the date mappers see the new today, then the selection resets to it.
        if (currentToday == null || refreshed != currentToday) {
            todayMillis.value = refreshed
            selectedDate.value = refreshed
        }
    }

    override fun onCleared() {
        // Work already queued still runs, but no new work is accepted.
        backgroundExecutor.shutdown()
        super.onCleared()
    }
}
