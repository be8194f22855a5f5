/*
 * Feeds a list of scenes to a pager, one StorySceneVH per scene, and keeps each page's text index
 * in textIndices so a rebound page resumes on the same line. Insets passed to setInsets apply only
 * to binds that happen afterwards. Image colors from each page are reported together with its
 * position through onImageColors.
 */
package com.zentaza.stories.story

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.recyclerview.widget.RecyclerView
import com.zentaza.stories.R
import app.media.ImageColor

internal class StoryScenesPagerAdapter(private val scenes: List<Scene>, private val context: Context): RecyclerView.Adapter<StorySceneVH>() {
    private var insets: Insets? = null
    /**
     * Keyed by adapter position, with text indices as values; bind stores 0 for a position the
     * first time it sees it, and otherwise reads whatever index is stored there.
     */
    val textIndices = mutableMapOf<Int, Int>()
    private val isLandscape: Boolean
        get() = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    var onImageColors: ((Int, ImageColor) -> Unit)? = null

    fun getScene(index: Int): Scene = scenes[index]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): com.zentaza.stories.story.StorySceneVH {
        // View type 0 uses the scene layout; any other type uses the generated-cover layout.
        val layout = if (viewType == 0) R.layout.story_scene_layout else R.layout.story_generated_cover_layout
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return StorySceneVH(view)
    }

    override fun onBindViewHolder(holder: StorySceneVH, position: Int) {
        holder.bind(scenes[holder.absoluteAdapterPosition], insets, textIndices.getOrPut(holder.absoluteAdapterPosition) { 0 }) {
           onImageColors?.invoke(holder.absoluteAdapterPosition, it)
        }
    }

    fun setInsets(insets: Insets) {
        this.insets = insets
    }

    /**
     * Landscape always gives type 1; in portrait only scenes whose image style is "in-story" get
     * type 0.
     */
    override fun getItemViewType(position: Int): Int = if (isLandscape) 1 else if (getScene(position).image.style == "in-story") 0 else 1

    override fun getItemCount(): Int {
        return scenes.count()
    }
}
