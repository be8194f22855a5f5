/*
 * Shows Story cards in a RecyclerView, diffing submitted lists through StoryDiffHolder and passing
 * card clicks out through clickEvents.
 */
package com.zentaza.stories.selection

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import dalnolor.tasks.SingleLiveEvent
import com.zentaza.stories.R
import com.zentaza.stories.model.Story

internal class StorySelectionAdapter : ListAdapter<Story, StoryViewHolder>(StoryDiffHolder.diffCallback) {
    val clickEvents = SingleLiveEvent<Story>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {
        // RecyclerView attaches the view itself; the parent only supplies layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.card_story_selection, parent, false)
        return StoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
        // The holder reports clicks back through emitClick, not through clickEvents directly.
        holder.bind(getItem(position), this::emitClick)
    }

    private fun emitClick(story: Story) {
        clickEvents.value = story
    }
}
