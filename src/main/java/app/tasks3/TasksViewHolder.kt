/*
 * Holds an ItemActionBinding and hands its root view to RecyclerView.
 */
package app.tasks3

import androidx.recyclerview.widget.RecyclerView

import app.ui.binding.ItemActionBinding

class TasksViewHolder(val tasksBinding: ItemActionBinding): RecyclerView.ViewHolder(tasksBinding.root)
