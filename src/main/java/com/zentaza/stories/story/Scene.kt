/*
 * One scene of a story, read from JSON: the audio URLs, one image and the lines of text.
 */
package com.zentaza.stories.story

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class Scene(
    @SerializedName(value = "audio") val audioUrls: List<String>,
    @SerializedName(value = "image") val image: Image,
    @SerializedName(value = "text") val text: List<String>
)
