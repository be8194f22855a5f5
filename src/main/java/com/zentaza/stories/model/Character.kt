/*
 * Holds one character, with its list of stories, under JSON field names taken from
 * @SerializedName, and copies it to and from an Android Parcel. writeToParcel and CharacterCreator
 * must use the same order: three strings, a story count, each story, then the title.
 */
package com.zentaza.stories.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

@Keep
data class Character(
    @SerializedName("desc") val description: String,
    @SerializedName("image") val heroImageUrl: String,
    @SerializedName("teaser") val teaserImageUrl: String,
    @SerializedName("items") val stories: List<Story>,
    @SerializedName("title") val title: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(description)
        dest.writeString(heroImageUrl)
        dest.writeString(teaserImageUrl)
        // Stories are written as a count followed by each entry
        dest.writeInt(stories.size)
        for (entry in stories) {
            entry.writeToParcel(dest, flags)
        }
        dest.writeString(title)
    }

    class CharacterCreator: Parcelable.Creator<Character> {
        override fun createFromParcel(source: Parcel): Character {
            // Reads follow writeToParcel's order exactly; each !! throws if the parcel holds a
            // null string at that position.
            val desc = source.readString()!!
            val heroImage = source.readString()!!
            val teaserImage = source.readString()!!
            val size = source.readInt()
            val stories = ArrayList<Story>(size)
            // Each Story reads back exactly the six strings it wrote, so with a count of 2 the
            // loop reads two stories and the title comes next.
            for (i in 0 until size) {
                stories.add(Story.CREATOR.createFromParcel(source))
            }
            val title = source.readString()!!
            return Character(desc, heroImage, teaserImage, stories, title)
        }

        override fun newArray(size: Int): Array<Character?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Character> = CharacterCreator()
    }
}
