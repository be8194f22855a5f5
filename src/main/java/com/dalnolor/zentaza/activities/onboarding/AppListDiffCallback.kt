/*
 * Lets RecyclerView's DiffUtil compare two mixed item lists: rows are matched by the package name
 * of their KidsApplicationWithUsageTime, and contents are compared by hash code.
 */
package com.dalnolor.zentaza.activities.onboarding

import androidx.recyclerview.widget.DiffUtil

/**
 * Lists may mix KidsApplicationWithUsageTime with other items, and only AppItems can be matched across lists.
 */
class AppListDiffCallback(
    private val oldItems: List<Any>,
    private val newItems: List<Any>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    /**
     * A pair where either side is another item type never matches, so DiffUtil removes and
     * re-inserts it rather than moving it; two items whose kidsApplication is null both give null
     * names and do match.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldItems[oldItemPosition]
        if (oldItem !is KidsApplicationWithUsageTime) {
            return false
        }
        val newItem = newItems[newItemPosition] as? KidsApplicationWithUsageTime ?: return false
        return oldItem.kidsApplication?.packageName == newItem.kidsApplication?.packageName
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]
        // Equal hash codes count as equal contents, so a row is redrawn only when its item's
        // hashCode changes.
        return oldItem.hashCode() == newItem.hashCode()
    }
}
