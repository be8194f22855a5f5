/*
 * Builds the navigation action from the feedback screen to the precache destination, packing the
 * story into a Bundle under the "story" key that StoryFeedbackArgs reads.
 */
package com.zentaza.stories.feedback

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.zentaza.stories.model.Story
import java.io.Serializable
import res.R

class StoryFeedbackDirections private constructor() {
    private data class ActionStoryFeedbackToPreccache(
        val story: Story
    ) : NavDirections {
        override val actionId: Int = R.id.action_storyFeedback_to_precache

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Parcelable is checked first, so a Story that is both goes in as a Parcelable. If
                // it is neither, the exception is thrown when arguments is read, not when the
                // action is created.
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
         * Called by StoryFeedback's auto-advance once the next story is known.
         */
        fun actionToPreccache(story: Story): NavDirections =
                ActionStoryFeedbackToPreccache(story)
    }
}
