/*
 * Shows task cards in a RecyclerView, diffed by TaskDiffCallbacks, and turns taps into two
 * SingleLiveEvent streams for the host to observe. Which taps are live depends on task state:
 * completed cards take none, approved ones only their buttons, and pending ones both their buttons
 * and the card body.
 */
package app.tasklist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.binding.CardActionsBinding
import dalnolor.tasks.SingleLiveEvent
import app.data.TaskRewards

class TaskAdapter :
    ListAdapter<TaskRewards, TaskViewHolder>(
        TaskDiffCallbacks.callback
    ) {

    /**
     * Both the menu button and the action button post here; secondaryClicks gets only taps on the
     * card body.
     */
    val primaryClicks: SingleLiveEvent<TaskRewards> = SingleLiveEvent()
    val secondaryClicks: SingleLiveEvent<TaskRewards> = SingleLiveEvent()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = CardActionsBinding.inflate(inflater, parent, false)
        return TaskViewHolder(binding)

    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {

        val item = getItem(position)
        val task = item.task

        holder.tasksBinding.cardModel = item
        holder.tasksBinding.isExpanded = task.isCompleted || task.isApproved

        // Listeners are cleared explicitly because view holders are recycled and would otherwise
        // keep the callbacks of an earlier item.
        if (task.isCompleted) {
            holder.tasksBinding.menuButton.setOnClickListener(null)
            holder.tasksBinding.root.setOnClickListener(null)
            holder.tasksBinding.actionButton.setOnClickListener(null)
            return
        }

        holder.tasksBinding.menuButton.setOnClickListener { onPrimaryButtonClick(item, it) }
        holder.tasksBinding.actionButton.setOnClickListener { onInfoButtonClick(item, it) }

        // Approved but not completed: the buttons stay active and the body tap is turned off.
        if(task.isApproved) {
            holder.tasksBinding.root.setOnClickListener(null)
            return
        }
        holder.tasksBinding.root.setOnClickListener { onSecondaryButtonClick(item, it) }
    }

    private fun onPrimaryButtonClick(
        item: TaskRewards,
        view: View
    ) {
        primaryClicks.postValue(item)
    }

    private fun onInfoButtonClick(
        item: TaskRewards,
        it: View
    ) {
        primaryClicks.postValue(item)
    }

    private fun onSecondaryButtonClick(
        task: TaskRewards,
        view: View
    ) {
        secondaryClicks.postValue(task)
    }
}
