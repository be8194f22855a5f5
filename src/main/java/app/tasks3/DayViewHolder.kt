/*
 * Keeps a day cell's ItemDayBinding for DayAdapter to fill on each bind.
 */
package app.tasks3

import androidx.recyclerview.widget.RecyclerView

import app.ui.binding.ItemDayBinding

class DayViewHolder(val binding: ItemDayBinding) : RecyclerView.ViewHolder(binding.root)
