/*
 * Turns a list of characters into card view holders and diffs each submitted list with the shared
 * callback. When a card is clicked, it publishes that character through an event holder that the
 * screen observes.
 */
package com.zentaza.stories.characters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import dalnolor.tasks.SingleLiveEvent
import com.zentaza.stories.R
import com.zentaza.stories.model.Character

class CharactersAdapter : ListAdapter<Character, CharacterViewHolder>(CharacterDiffUtil.getDiffCallback()) {


    private val charactersLiveData = SingleLiveEvent<Character>()

    fun getCharactersLiveData() = charactersLiveData

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CharacterViewHolder =
        CharacterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_character, parent, false)
        )

    override fun onBindViewHolder(holder: CharacterViewHolder, position: Int) {
        // The item is read by the position argument, not the holder's adapter position.
        val character = getItem(position)
        // A click sets the event holder's value to the character bound here, and observers of
        // getCharactersLiveData receive it.
        holder.bind(character) { charactersLiveData.value = it }
    }

}
