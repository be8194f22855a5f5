/*
 * Reads the story screen's single required argument, a Story stored under the "story" key, back
 * out of a Bundle. fromBundle throws IllegalArgumentException when the key is missing or holds
 * null. It throws UnsupportedOperationException when Story is neither Parcelable nor Serializable.
 * A StoryFragmentArgs it returns therefore always holds a non-null story.
 */
package com.zentaza.stories.story

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.zentaza.stories.model.Story
import java.io.Serializable

data class StoryFragmentArgs(
        val story: Story
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): StoryFragmentArgs {
            // This is set before the read so the Bundle unpacks the stored object with a loader
            // that can find the Story class.
            bundle.classLoader = StoryFragmentArgs::class.java.classLoader
            val __story : Story?
            if (bundle.containsKey("story")) {
                if (Parcelable::class.java.isAssignableFrom(Story::class.java) ||
                        Serializable::class.java.isAssignableFrom(Story::class.java)) {
                    __story = bundle.get("story") as Story?
                } else {
                    throw UnsupportedOperationException(Story::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__story == null) {
                    throw IllegalArgumentException("Argument \"story\" is marked as non-null but " +
                            "was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"story\" is missing and does " +
                        "not have an android:defaultValue")
            }
            return StoryFragmentArgs(__story)
        }
    }
}
