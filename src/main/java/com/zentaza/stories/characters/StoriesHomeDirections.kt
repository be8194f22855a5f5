package com.zentaza.stories.characters

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentaza.stories.R
import com.zentaza.stories.model.Character
import com.zentaza.stories.model.Story

/**
 * Directions from the characters screen (the start of the stories graph), one a graph action.
 * The arguments go under the names the destinations' Args classes read.
 */
class StoriesHomeDirections private constructor() {
    private data class WithArgument(override val actionId: Int, val key: String, val value: android.os.Parcelable) :
        NavDirections {
        override val arguments: Bundle
            get() = Bundle().apply { putParcelable(key, value) }
    }

    object actions {
        fun actionToSettings(): NavDirections = ActionOnlyNavDirections(R.id.action_characters_to_settings)

        fun actionToSelection(character: Character): NavDirections =
            WithArgument(R.id.action_characters_to_selection, "character", character)

        fun actionToStory(story: Story): NavDirections =
            WithArgument(R.id.action_characters_to_precache, "story", story)

        fun actionToTeaser(character: Character): NavDirections =
            WithArgument(R.id.action_characters_to_teaser, "character", character)
    }
}
