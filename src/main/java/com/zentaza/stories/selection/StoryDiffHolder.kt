/*
 * Gives the DiffUtil callback that matches old and new Story lists by title.
 */
package com.zentaza.stories.selection

import androidx.recyclerview.widget.DiffUtil
import com.zentaza.stories.model.Story

internal object StoryDiffHolder {
    val diffCallback = object : DiffUtil.ItemCallback<Story>() {
        override fun areItemsTheSame(oldItem: Story, newItem: Story): Boolean {
            // A changed title reads as a removal plus an insertion rather than an in-place update.
            return oldItem.title == newItem.title
        }

        override fun areContentsTheSame(oldItem: Story, newItem: Story): Boolean {
            return oldItem == newItem
        }
    }
}
