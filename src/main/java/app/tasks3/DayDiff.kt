/*
 * Treats two days as the same item when their dayStart values match, and as unchanged only when
 * every DayItem field is equal.
 */
package app.tasks3

import androidx.recyclerview.widget.DiffUtil

object DayDiff : DiffUtil.ItemCallback<DayItem>() {
    override fun areItemsTheSame(oldItem: DayItem, newItem: DayItem): Boolean {
        return oldItem.dayStart == newItem.dayStart
    }

    override fun areContentsTheSame(oldItem: DayItem, newItem: DayItem): Boolean {
        return oldItem == newItem
    }
}
