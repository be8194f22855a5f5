/*
 * Holds the single required story argument and rebuilds it from a navigation Bundle, reading the
 * same "story" key that StoryFeedbackDirections writes.
 */
package com.zentaza.stories.feedback

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.zentaza.stories.model.Story
import java.io.Serializable

data class StoryFeedbackArgs(
    val story: Story
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): StoryFeedbackArgs {
            // Uses this class's loader so a Parcelable Story can be unparcelled from the bundle.
            bundle.classLoader = StoryFeedbackArgs::class.java.classLoader
            val __story : Story?
            if (bundle.containsKey("story")) {
                if (Parcelable::class.java.isAssignableFrom(Story::class.java)
                        || Serializable::class.java.isAssignableFrom(Story::class.java)) {
                    __story = bundle.get("story") as Story?
                } else {
                    throw UnsupportedOperationException(Story::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__story == null) {
                    throw IllegalArgumentException("Argument \"story\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"story\" is missing and does not have an android:defaultValue")
            }
            return StoryFeedbackArgs(__story)
        }
    }
}
