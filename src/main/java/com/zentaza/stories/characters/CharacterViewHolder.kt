/*
 * Holds one character card's views, fills them from a Character, and passes card clicks to a
 * callback supplied by the caller.
 */
package com.zentaza.stories.characters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.loadColors
import com.zentaza.stories.R
import com.zentaza.stories.model.Character

class CharacterViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

    /**
     * Each view is looked up by id on first access and then cached for every later bind of this
     * recycled holder.
     */
    private val cardView: View by lazy {
        rootView.findViewById<View>(R.id.card)
    }

    private val titleView: TextView by lazy {
        rootView.findViewById<TextView>(R.id.title)
    }

    private val descriptionView: TextView by lazy {
        rootView.findViewById<TextView>(R.id.description)
    }

    private val heroImageView: ImageView by lazy {
        rootView.findViewById<ImageView>(R.id.heroImage)
    }

    fun bind(character: Character, onClicked: (Character) -> Unit) {
        // The listener is replaced on every bind, so a recycled holder reports the character it
        // currently shows, not an earlier one.
        cardView.setOnClickListener {
            onClicked(character)
        }
        titleView.text = character.title
        descriptionView.text = character.description

        heroImageView.loadColors(character.heroImageUrl)
    }
}
