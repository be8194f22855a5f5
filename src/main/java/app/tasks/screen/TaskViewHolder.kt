/*
 * Holds one ItemBaseBinding so the adapter can bind each row.
 */
package app.tasks.screen

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemBaseBinding

class TaskViewHolder(val binding: ItemBaseBinding) : RecyclerView.ViewHolder(binding.root)
