/*
 * Supplies one shared item callback that lets a list adapter work out the smallest set of updates
 * between two character lists.
 */
package com.zentaza.stories.characters

import androidx.recyclerview.widget.DiffUtil
import com.zentaza.stories.model.Character

object CharacterDiffUtil {
    private val diffCallback = CharacterDiffCallback()

    class CharacterDiffCallback : DiffUtil.ItemCallback<Character>() {
        override fun areItemsTheSame(oldItem: Character, newItem: Character): Boolean {
            // Title serves as identity, so two characters with the same title count as the same
            // item.
            return oldItem.title == newItem.title
        }

        override fun areContentsTheSame(oldItem: Character, newItem: Character): Boolean {
            return oldItem == newItem
        }
    }

    @JvmStatic
    fun getDiffCallback() = diffCallback
}
