/*
 * Supplies the DiffUtil rules for task rows: rows match by equal task completionDate, so two null
 * dates count as one item, and contents compare with equals.
 */
package app.tasks.screen

import androidx.recyclerview.widget.DiffUtil
import app.tasks2.TaskRewards

object TaskDiffCallbacks {
    val taskDiffCallback = object : DiffUtil.ItemCallback<TaskRewards>() {
        override fun areItemsTheSame(oldItem: TaskRewards, newItem: TaskRewards): Boolean {
            return oldItem.task.completionDate == newItem.task.completionDate
        }

        override fun areContentsTheSame(oldItem: TaskRewards, newItem: TaskRewards): Boolean {
            return oldItem == newItem
        }
    }
}
