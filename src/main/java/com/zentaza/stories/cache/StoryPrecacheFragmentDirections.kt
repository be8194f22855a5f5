/*
 * Builds the NavDirections for going from the precache screen to the story screen, packing the
 * story into a Bundle under "story".
 */
package com.zentaza.stories.cache

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.zentaza.stories.R
import com.zentaza.stories.model.Story
import java.io.Serializable

/**
 * Navigation directions leading away from the precache screen.
 */
class StoryPrecacheFragmentDirections private constructor() {
    private data class ActionStoryPrecacheToStory(
        val story: Story,
    ) : NavDirections {
        /**
         * The action id that NavController.navigate uses together with the arguments below.
         */
        override val actionId: Int = R.id.action_storyPrecache_to_story

        override val arguments: Bundle
            @Suppress("CAST_NEVER_SUCCEEDS")
            get() {
                // A new Bundle is built on each read of arguments.
                val result = Bundle()
                // Parcelable is checked first, so a Story implementing both is stored as
                // Parcelable.
                if (Parcelable::class.java.isAssignableFrom(Story::class.java)) {
                    result.putParcelable("story", this.story)
                } else if (Serializable::class.java.isAssignableFrom(Story::class.java)) {
                    result.putSerializable("story", this.story as Serializable)
                } else {
                    throw UnsupportedOperationException(Story::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        /**
         * Returns the private data class only as NavDirections, so callers cannot construct it
         * directly.
         */
        fun actionStoryPrecacheToStory(story: Story): NavDirections =
            ActionStoryPrecacheToStory(story)
    }
}
