/*
 * Holds a card binding so TaskAdapter can set its data and listeners.
 */
package app.tasklist

import androidx.recyclerview.widget.RecyclerView
import app.binding.CardActionsBinding

class TaskViewHolder(val tasksBinding: CardActionsBinding) : RecyclerView.ViewHolder(tasksBinding.root)
