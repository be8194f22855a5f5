/*
 * Shows tasks as actionable rows whose listeners depend on readOnly and on each task's approved
 * and rewarded flags. An approved task or read-only mode leaves the row inert; otherwise the
 * delete and toggle buttons post to selectedTasks and, for unrewarded tasks, a row tap posts to
 * pendingTasks.
 */
package app.tasks3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import dalnolor.tasks.SingleLiveEvent
import app.tasks2.TaskRewards
import app.ui.binding.ItemActionBinding

/**
 * Rows are matched by TaskItemCallbacks.diffCallback. Clicks only reach the two SingleLiveEvents. The
 * adapter never changes approval or reward state itself.
 */
class TaskListAdapter : ListAdapter<TaskRewards, TasksViewHolder>(TaskItemCallbacks.getCallback()) {
    /**
     * Listener setup depends on this flag, so a change rebinds every row; setting the same value
     * again does nothing.
     */
    var readOnly = false
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }
    val pendingTasks = SingleLiveEvent<TaskRewards>()
    val selectedTasks = SingleLiveEvent<TaskRewards>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TasksViewHolder {
        val binding = ItemActionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TasksViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TasksViewHolder, position: Int) {
        val item = getItem(position)
        val task = item.task
        holder.tasksBinding.setItem(item)
        holder.tasksBinding.setChecked(task.approved || task.rewarded)

        // Listeners are cleared rather than skipped because holders are recycled and could keep a
        // listener for the item they showed before.
        if (readOnly || task.approved) {
            holder.tasksBinding.closeButton.setOnClickListener(null)
            holder.tasksBinding.root.setOnClickListener(null)
            holder.tasksBinding.button.setOnClickListener(null)
            return
        }

        // Delete and toggle both post the same item to selectedTasks, so observers cannot tell
        // which button was pressed.
        holder.tasksBinding.closeButton.setOnClickListener {
            onDeleteClicked(this, item, it)
        }
        holder.tasksBinding.button.setOnClickListener {
            onToggleClicked(this, item, it)
        }

        // Example: a task that is rewarded but not approved keeps both buttons live while the row
        // tap does nothing.
        if (task.rewarded) {
            holder.tasksBinding.root.setOnClickListener(null)
        } else {
            holder.tasksBinding.root.setOnClickListener {
                onActionClicked(this, item, it)
            }
        }
    }

    companion object {
        private fun onDeleteClicked(adapter: TaskListAdapter, item: TaskRewards, view: View) {
            adapter.selectedTasks.postValue(item)
        }

        private fun onToggleClicked(adapter: TaskListAdapter, item: TaskRewards, view: View) {
            adapter.selectedTasks.postValue(item)
        }

        private fun onActionClicked(adapter: TaskListAdapter, item: TaskRewards, view: View) {
            adapter.pendingTasks.postValue(item)
        }
    }
}
