/*
 * Rebuilds the precache screen's arguments from a navigation Bundle, requiring a non-null story
 * stored under the key "story".
 */
package com.zentaza.stories.cache

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.zentaza.stories.model.Story
import java.io.Serializable

data class StoryPrecacheFragmentArgs(
    val story: Story,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): StoryPrecacheFragmentArgs {
            // Setting the class loader lets the Bundle unmarshal the app's Story class.
            bundle.classLoader = StoryPrecacheFragmentArgs::class.java.classLoader
            val __story : Story?
            if (bundle.containsKey("story")) {
                // Story must be Parcelable or Serializable; otherwise
                // UnsupportedOperationException is thrown even when the key exists.
                if (Parcelable::class.java.isAssignableFrom(Story::class.java) ||
                    Serializable::class.java.isAssignableFrom(Story::class.java)) {
                    __story = bundle.get("story") as Story?
                } else {
                    throw UnsupportedOperationException(Story::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A missing key and a null value both end in IllegalArgumentException, so a
                // returned instance always holds a story.
                if (__story == null) {
                    throw IllegalArgumentException("Argument \"story\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"story\" is missing and does not have an android:defaultValue")
            }
            return StoryPrecacheFragmentArgs(__story)
        }
    }
}
