/*
 * Supplies RecyclerView rows for a list of story scenes, picking one of two layouts per row and
 * giving each SceneViewHolder its scene, the stored insets and a starting text index. Colors that
 * a holder extracts from its image go to an optional listener, together with the holder's adapter
 * position at that moment. setInsets only stores the value, so new insets reach a row only when it
 * is next bound.
 */
package com.zentaza.stories.story

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.recyclerview.widget.RecyclerView
import app.media.ImageColor
import res.R

class SceneAdapter(private val scenes: List<Scene>, private val context: Context) : RecyclerView.Adapter<SceneViewHolder>() {
    private var insets: Insets? = null
    private var colorsListener: ((Int, ImageColor) -> Unit)? = null

    /**
     * Text index per adapter position. A position gets 0 the first time it is bound, and
     * getScenePositions exposes this same map.
     */
    private val scenePositions = mutableMapOf<Int, Int>()

    private fun isLandscape(): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    private fun dispatchColors(holder: SceneViewHolder, colors: ImageColor) {
        colorsListener?.invoke(holder.bindingAdapterPosition, colors)
    }

    fun getScene(index: Int): Scene = scenes[index]

    fun getScenePositions(): Map<Int, Int> {
        return scenePositions
    }

    override fun onBindViewHolder(holder: SceneViewHolder, position: Int) {
        holder.bind(scenes[holder.bindingAdapterPosition], insets, scenePositions.getOrPut(holder.bindingAdapterPosition) { 0 }) {
            dispatchColors(holder, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SceneViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(if (viewType == 0) R.layout.scene_in_story else R.layout.scene_default, parent, false)
        return SceneViewHolder(view)
    }

    fun setInsets(insets: Insets) {
        this.insets = insets
    }

    fun setColorsListener(listener: ((Int, ImageColor) -> Unit)?) {
        colorsListener = listener
    }

    override fun getItemCount(): Int {
        return scenes.size
    }

    override fun getItemViewType(position: Int): Int {
        // Type 0 is used only for an in-story image in portrait. For example, an in-story scene
        // shown in landscape gets type 1 and the default layout.
        return if(isLandscape() || getScene(position).image.style != "in-story") 1 else 0
    }
}
