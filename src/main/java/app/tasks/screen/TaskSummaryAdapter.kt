/*
 * Shows task summaries in a list diffed by TaskDiffCallbacks and reports row taps through
 * selectedItems.
 */
package app.tasks.screen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import dalnolor.tasks.SingleLiveEvent
import app.tasks2.TaskRewards
import app.ui.binding.ItemBaseBinding

class TaskSummaryAdapter : ListAdapter<TaskRewards, TaskViewHolder>(TaskDiffCallbacks.taskDiffCallback) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val binding = ItemBaseBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TaskViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        val item = getItem(position)
        holder.binding.setViewModel(item)
        // The listener is set again on every bind so a recycled holder reports the item it now
        // shows, not the one it showed before.
        holder.binding.root.setOnClickListener {
            onItemClicked(this, item, it)
        }
    }

    /**
     * Emits the tapped TaskRewards; observers subscribe here to react to row clicks.
     */
    val selectedItems = SingleLiveEvent<TaskRewards>()

    companion object {
        private fun onItemClicked(adapter: TaskSummaryAdapter, task: TaskRewards, view: View) {
            adapter.selectedItems.postValue(task)
        }
    }
}
