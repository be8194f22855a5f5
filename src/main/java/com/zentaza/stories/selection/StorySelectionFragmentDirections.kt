/*
 * Builds the NavDirections for action_stories_selection_to_preccache, packing the chosen Story
 * into that action's argument Bundle.
 */
package com.zentaza.stories.selection

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.zentaza.stories.R
import com.zentaza.stories.model.Story
import java.io.Serializable

/**
 * The private constructor means only the companion factory is used; this class is never
 * instantiated.
 */
class StorySelectionFragmentDirections private constructor() {
  private data class ActionStoriesSelectionToPreccache(
    val story: Story
  ) : NavDirections {
    override val actionId: Int = R.id.action_stories_selection_to_preccache

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        // Parcelable is checked first, so a Story implementing both interfaces is stored as a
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
     * Callers get only the NavDirections interface; the data class stays private.
     */
    fun actionStoriesSelectionToPreccache(story: Story): NavDirections =
        ActionStoriesSelectionToPreccache(story)
  }
}
