/*
 * Derives each task's approved and rewarded flags from completion and approval rows instead of the
 * stored values, building fresh copies so the input objects stay unchanged.
 */
package app.tasks2

class TaskRewardsMapper {

    /**
     * Drops tasks that have a completion, leaving the ones still to be done.
     */
    fun getActiveTasks(tasks: List<TaskRewards>?, completions: List<TaskCompletions>?): List<TaskRewards>?{
       return applyApprovalState(tasks, completions)?.filter {
           !it.task.approved
       }
    }

    fun applyApprovalState(tasks: List<TaskRewards>?, completions: List<TaskCompletions>?, approvals: List<TaskApprovals>? = null) : List<TaskRewards>?{
        // 1. Get the list of IDs for quick lookup
        return tasks?.run {
            run {
                // With null completions the input list is returned unmodified, keeping the stored
                // flags.
                val completionIds = completions?.map { it.taskId } ?: return tasks
                val approvalIds = approvals?.map { it.taskId } ?: emptyList()
                // 2. Create a new list with the 'approved' state updated
                map { originalTaskRewards ->
                    originalTaskRewards.copy().apply {
                        // A fresh Task copy is assigned because Task.copy resets both flags, and
                        // the original Task object is left as it was.
                        this.task = originalTaskRewards.task.copy().apply {
                            // A task is approved when any completion points at its key; rewarded
                            // marks an open approval request and is forced false once the task is
                            // approved. For example, with only an approval for task 4, task 4 gets
                            // approved false and rewarded true.
                            approved = completionIds.contains(completionDate)
                            rewarded = if (!approved) {
                                approvalIds.contains(completionDate)
                            } else {
                                false
                            }
                        }
                    }
                }
            }
        }
    }
}
