/*
 * Treats tasks with the same rewardId as one item and rebinds that item when any field of
 * TaskRewards differs, so ListAdapter updates cards in place.
 */
package app.tasklist

import androidx.recyclerview.widget.DiffUtil
import app.data.TaskRewards

object TaskDiffCallbacks {

    val callback: DiffUtil.ItemCallback<TaskRewards> = object : DiffUtil.ItemCallback<TaskRewards>() {
        override fun areContentsTheSame(oldItem: TaskRewards, newItem: TaskRewards): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(
            oldItem: TaskRewards,
            newItem: TaskRewards
        ): Boolean = oldItem.task.rewardId == newItem.task.rewardId
    }
}
