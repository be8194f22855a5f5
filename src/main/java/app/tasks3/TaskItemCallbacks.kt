/*
 * Supplies one shared DiffUtil callback for TaskRewards lists: two entries count as the same item
 * when their task completionDate values match, and as unchanged only when the whole TaskRewards
 * objects are equal.
 */
package app.tasks3

import androidx.recyclerview.widget.DiffUtil
import app.tasks2.TaskRewards

internal object TaskItemCallbacks {
    private val diffCallback = object : DiffUtil.ItemCallback<TaskRewards>() {
        override fun areContentsTheSame(oldItem: TaskRewards, newItem: TaskRewards): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: TaskRewards, newItem: TaskRewards): Boolean {
            return oldItem.task.completionDate == newItem.task.completionDate
        }
    }

    fun getCallback(): DiffUtil.ItemCallback<TaskRewards> {
        return diffCallback
    }
}
