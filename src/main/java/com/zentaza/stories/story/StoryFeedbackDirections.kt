/*
 * Builds the navigation action from the story screen to the feedback screen, carrying one Story
 * under the "story" key. Callers reach it only through the companion factory, because the action
 * type is private. The arguments Bundle is rebuilt on every read.
 */
package com.zentaza.stories.story

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.zentaza.stories.model.Story
import java.io.Serializable
import res.R

class StoryFeedbackDirections private constructor() {
    private data class ActionStoryToStoryFeedback(
            val story: Story
    ) : NavDirections {
        override val actionId: Int = R.id.action_story_to_storyFeedback

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Story is checked for Parcelable first, then Serializable. If it implements
                // neither, reading arguments throws instead of leaving the story out.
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
        fun actionStoryToStoryFeedback(story: Story): NavDirections = ActionStoryToStoryFeedback(story)
    }
}
