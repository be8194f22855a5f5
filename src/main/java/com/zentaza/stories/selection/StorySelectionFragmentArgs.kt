/*
 * Rebuilds the fragment's required Character argument from a navigation Bundle, throwing an
 * exception rather than returning partial args.
 */
package com.zentaza.stories.selection

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.zentaza.stories.model.Character
import java.io.Serializable

data class StorySelectionFragmentArgs(
  val character: Character
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): StorySelectionFragmentArgs {
      // The Bundle needs this app's class loader to unmarshal the Character it holds.
      bundle.setClassLoader(StorySelectionFragmentArgs::class.java.classLoader)
      val __character : Character?
      if (bundle.containsKey("character")) {
        // Character must be Parcelable or Serializable to be stored in a Bundle at all; otherwise
        // the read is rejected.
        if (Parcelable::class.java.isAssignableFrom(Character::class.java) ||
            Serializable::class.java.isAssignableFrom(Character::class.java)) {
          __character = bundle.get("character") as Character?
        } else {
          throw UnsupportedOperationException(Character::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Both a null value and a missing key end in IllegalArgumentException.
        if (__character == null) {
          throw IllegalArgumentException("Argument \"character\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"character\" is missing and does not have an android:defaultValue")
      }
      return StorySelectionFragmentArgs(__character)
    }
  }
}
