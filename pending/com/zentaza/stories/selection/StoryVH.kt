/*
 * Binds a Story into a selection cell: the text fields, a hero image whose extracted colors tint
 * both the image and a progress bar, and a bar width scaled per story. A click on the root passes
 * the bound story to the caller's callback.
 */
package com.zentaza.stories.selection

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentaza.stories.R
import com.zentaza.stories.model.Story
import com.zentaza.stories.util.StoryScale
import com.zentaza.stories.util.loadImageColorsFromUrl

class StoryVH(val container: View): RecyclerView.ViewHolder(container) {
    private val root by lazy { container.findViewById<View>(R.id.story_cell_root)}
    private val title by lazy { container.findViewById<TextView>(R.id.story_title) }
    private val description by lazy { container.findViewById<TextView>(R.id.story_description) }
    private val heroImage by lazy { container.findViewById<ImageView>(R.id.story_image_view) }
    private val progressBar by lazy { container.findViewById<View>(R.id.progress_view) }

    fun bind(story: Story, onClicked: (Story) -> Unit) {
        root.setOnClickListener { onClicked(story) }
        title.text = story.title
        description.text = story.description
        // Colors taken from the loaded image set the background of both the image and the progress
        // bar.
        heroImage.loadImageColorsFromUrl(story.imageUrl) {
            heroImage.setBackgroundColor(it.backgroundColor)
            progressBar.setBackgroundColor(it.backgroundColor)
        }

        val context = container.context
        // Width is the base cell width in pixels times the story's scale; for example a 200px base
        // at scale 0.5 gives a 100px bar, while scale 0 gives 0 and the bar is hidden below.
        val width = context.resources.getDimension(R.dimen.story_cell_width) * StoryScale.scaleFor(context, story.id)

        if (width == 0f) {
            progressBar.visibility = View.INVISIBLE
        } else {
            progressBar.visibility = View.VISIBLE
        }

        // New FrameLayout params replace the old ones and keep only the height, so any margins or
        // gravity from the layout are dropped; the width is truncated to whole pixels.
        progressBar.layoutParams = FrameLayout.LayoutParams(width.toInt(), progressBar.layoutParams.height)
    }
}
