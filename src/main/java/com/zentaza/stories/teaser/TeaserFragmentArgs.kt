/*
 * Holds the single required character argument for TeaserFragment and rebuilds it from a Bundle.
 * fromBundle sets the bundle's class loader, checks that the character key is present and
 * non-null, and throws IllegalArgumentException otherwise. TeaserFragment's navArgs delegate reads
 * its arguments through this class.
 */
package com.zentaza.stories.teaser

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.zentaza.stories.model.Character
import java.io.Serializable

data class TeaserFragmentArgs(
    val character: Character
) : NavArgs {

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): TeaserFragmentArgs {
            // The app's class loader is needed so the Character value can be unmarshalled from the
            // bundle.
            bundle.classLoader = TeaserFragmentArgs::class.java.classLoader
            val character: Character?
            if (bundle.containsKey("character")) {
                // A Character type that is neither Parcelable nor Serializable is rejected with
                // UnsupportedOperationException.
                if (Parcelable::class.java.isAssignableFrom(Character::class.java) ||
                    Serializable::class.java.isAssignableFrom(Character::class.java)
                ) {
                    character = bundle["character"] as Character?
                } else {
                    throw UnsupportedOperationException(
                        Character::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                // A key holding null is rejected just like a missing key, with its own message.
                if (character == null) {
                    throw IllegalArgumentException("Argument \"character\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"character\" is missing and does not have an android:defaultValue")
            }
            return TeaserFragmentArgs(character)
        }
    }
}
