package app.tasks2

/**
 * Pure streak computation. No Room, no Context — testable on JVM.
 *
 * A task is considered "active" on a given day only when its creationDate is on or
 * before the end of that day AND (lastCompletionDate is null OR lastCompletionDate is
 * after the end of that day).
 *
 * A day counts toward the streak only when it has active tasks and all of them have
 * a TaskCompletion on that day. The walk back through earlier days stops at the
 * first day that doesn't count OR after 365 days.
 */
object StreakCalculator {

    /**
     * The result is at most 366: today plus up to 365 earlier complete days.
     */
    fun countStreak(
        now: Long,
        tasks: List<Task>,
        completions: List<TaskCompletions>
    ): Int {
        var streak = 0
        var dayMs = now

        // Today counts toward the streak if it's already fully complete, but it
        // never breaks the streak on its own — a day in progress is just ignored
        // until tomorrow, where the streak either continues or resets. The
        // historical-days loop below is what enforces the break rule.
        if (summarizeDay(dayMs, tasks, completions).isComplete) streak++

        dayMs = DateUtils.addDays(dayMs, -1)

        // The walk moves back one day per complete day and stops at the first incomplete one.
        for (i in 0 until 365) {
            val summary = summarizeDay(dayMs, tasks, completions)
            if (summary.isComplete) {
                streak++
                dayMs = DateUtils.addDays(dayMs, -1)
            } else break
        }
        return streak
    }

    /**
     * A task whose lastCompletionDate equals dayEnd is already inactive on that day.
     */
    fun isActiveOn(task: Task, dayMs: Long): Boolean {
        val dayEnd = DateUtils.endOfDay(dayMs)
        return task.creationDate <= dayEnd &&
                (task.lastCompletionDate == null || task.lastCompletionDate!! > dayEnd)
    }

    fun summarizeDay(
        dayMs: Long,
        tasks: List<Task>,
        completions: List<TaskCompletions>
    ): DaySummary {
        val activeIds = tasks
            .filter { isActiveOn(it, dayMs) }
            .mapNotNull { it.completionDate }
            .toSet()

        // Both ends of the range are inclusive.
        val completedIds = completions
            .filter { it.completionDate in dayMs..DateUtils.endOfDay(dayMs) }
            .mapNotNull { it.taskId }
            .filter { it in activeIds }
            .toSet()

        return DaySummary(
            dayStart = dayMs,
            total = activeIds.size,
            completed = completedIds.size
        )
    }

    /**
     * Builds a snapshot covering the days from now - historyDays to now + forwardDays.
     */
    fun buildSnapshot(
        now: Long,
        tasks: List<Task>,
        completions: List<TaskCompletions>,
        historyDays: Int,
        forwardDays: Int
    ): StreakSnapshot {
        val days = mutableListOf<DaySummary>()
        // There are historyDays + forwardDays + 1 entries. For example, 7 and 3 give 11, with now
        // at index 7.
        for (offset in -historyDays..forwardDays) {
            val d = DateUtils.addDays(now, offset)
            days += summarizeDay(d, tasks, completions)
        }
        // The streak is computed apart from days, so its length does not depend on historyDays.
        val streak = countStreak(now, tasks, completions)
        return StreakSnapshot(
            streak = streak,
            today = summarizeDay(now, tasks, completions),
            days = days
        )
    }
}
