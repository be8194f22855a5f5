/*
 * Shows a list of Story items, diffed with StoryDiffCallback, in cells inflated from
 * story_cell_layout, and forwards a tap on any cell into the itemClicks relay so its observers
 * receive the tapped story.
 */
package com.zentaza.stories.selection

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.zentaza.stories.R
import com.zentaza.stories.model.Story
import com.zentaza.stories.util.ClickRelay

class StoryAdapter: ListAdapter<Story, StoryVH>(StoryDiffCallback) {
    val itemClicks = ClickRelay<Story>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.story_cell_layout, parent, false)
        return StoryVH(view)
    }

    override fun onBindViewHolder(holder: StoryVH, position: Int) {
        val story = getItem(holder.absoluteAdapterPosition)
        holder.bind(story) { itemClicks.emit(it) }
    }

}
