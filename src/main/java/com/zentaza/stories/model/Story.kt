/*
 * Holds one story with JSON field names taken from @SerializedName, and copies it to and from an
 * Android Parcel as six strings in a fixed order. ageGroup and storyUrl may be null.
 */
package com.zentaza.stories.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class Story(
    @SerializedName("id") val id: String,
    @SerializedName("desc") val description: String,
    @SerializedName("age_group") val ageGroup: String?,
    @SerializedName("image") val imageUrl: String,
    @SerializedName("title") val title: String,
    @SerializedName("url") val storyUrl: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(description)
        dest.writeString(ageGroup)
        dest.writeString(imageUrl)
        dest.writeString(title)
        dest.writeString(storyUrl)
    }

    class StoryCreator: Parcelable.Creator<Story> {
        /**
         * Read order must match writeToParcel, because Character's creator calls this repeatedly
         * on one parcel and any shift would misalign the fields that follow.
         */
        override fun createFromParcel(source: Parcel): Story {
            val id = source.readString()!!
            val description = source.readString()!!
            // ageGroup and storyUrl are read without !!, so a null written for either comes back
            // as null.
            val ageGroup = source.readString()
            val imageUrl = source.readString()!!
            val title = source.readString()!!
            val storyUrl = source.readString()
            return Story(id, description, ageGroup, imageUrl, title, storyUrl)
        }

        override fun newArray(size: Int): Array<Story?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Story> = StoryCreator()
    }
}
