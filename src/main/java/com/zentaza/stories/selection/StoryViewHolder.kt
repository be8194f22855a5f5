/*
 * Binds one story into a list row: the title and description text, an image whose colours also
 * tint the thumbnail background and a progress badge, and a badge width taken from analytics.
 * Views are looked up once per holder and reused on each bind, so every bind call must reset all
 * row state, including the click listener and the badge visibility.
 */
package com.zentaza.stories.selection

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentaza.stories.model.Story
import app.media.Analytics
import app.media.loadColors
import com.zentaza.stories.R

/**
 * Each lazy view is resolved on first access and cached for the holder's life, so recycled rows
 * skip repeated findViewById calls.
 */
internal class StoryViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
    private val card: View by lazy { rootView.findViewById(R.id.story_card) }
    private val titleView: TextView by lazy { rootView.findViewById(R.id.story_title) }
    private val descriptionView: TextView by lazy { rootView.findViewById(R.id.story_description) }
    private val thumbnail: ImageView by lazy { rootView.findViewById(R.id.story_image) }
    private val badge: View by lazy { rootView.findViewById(R.id.story_progress) }

    fun bind(story: Story, onClicked: (story: Story) -> Unit) {
        // Replacing the listener on each bind makes a recycled row report the story it currently
        // shows, not an earlier one.
        card.setOnClickListener { onClicked(story) }

        titleView.text = story.title
        descriptionView.text = story.description
        thumbnail.loadColors(
            url = story.imageUrl
        ) { imageColor ->
            thumbnail.setBackgroundColor(imageColor.vibrantColor)
            badge.setBackgroundColor(imageColor.vibrantColor)
        }
        val total = rootView.context.resources.getDimension(R.dimen.story_progress_width)
        // The dimension is scaled by the per-story fraction, e.g. a total of 120 and a fraction of
        // 0.25 give a width of 30.
        val width = total * Analytics.badgeFraction(rootView.context, story.id)
        // Only an exactly zero width hides the badge; INVISIBLE still keeps its space in the
        // layout.
        if (width == 0f) {
            badge.visibility = View.INVISIBLE
        } else {
            badge.visibility = View.VISIBLE
        }
        // New layout params are set on each bind, with the current height kept, so a recycled row
        // never keeps an earlier story's width.
        badge.layoutParams = FrameLayout.LayoutParams(width.toInt(), badge.layoutParams.height)
    }
}
