/*
 * The story content parsed from JSON by Gson. It holds the ordered scenes and the title; the
 * background music and the classification fields are nullable, so they may be absent.
 */
package com.zentaza.stories.story

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class StoryPlayback(
    @SerializedName(value = "background") val backgroundMusicUrl: String?,
    @SerializedName(value = "scenes") val scenes: List<Scene>,
    @SerializedName(value = "title") val title: String,
    @SerializedName(value = "age_group") val ageGroup: String?,
    @SerializedName(value = "category") val category: String?,
    @SerializedName(value = "sub_category") val subCategory: String?,
    @SerializedName(value = "access_tier") val accessTier: String?
)
