/*
 * Binds one Character into a list cell: title and description fill text views, the hero image
 * loads from its URL, and a tap on the cell root hands the bound character to the callback passed
 * to bind.
 */
package com.zentaza.stories.characters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentaza.stories.R
import com.zentaza.stories.model.Character
import com.zentaza.stories.util.loadImageColorsFromUrl

class CharacterVH(val container: View) : RecyclerView.ViewHolder(container) {
    /**
     * Each view is looked up lazily on first use and then cached for the life of the holder, so
     * rebinding a recycled holder does not search the view tree again.
     */
    private val root by lazy { container.findViewById<View>(R.id.story_cell_root) }
    private val title by lazy { container.findViewById<TextView>(R.id.story_title) }
    private val description by lazy { container.findViewById<TextView>(R.id.story_description) }
    private val heroImage by lazy { container.findViewById<ImageView>(R.id.story_image_view) }

    fun bind(character: Character, onClicked: (Character) -> Unit) {
        root.setOnClickListener { onClicked(character) }
        title.text = character.title
        description.text = character.description
        heroImage.loadImageColorsFromUrl(character.heroImageUrl)
    }
}
