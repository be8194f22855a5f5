/*
 * Image entry of a scene, read from JSON by Gson under the keys "src" and "style".
 */
package com.zentaza.stories.story

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class Image(
    @SerializedName(value = "src") val src: String,
    @SerializedName(value = "style") val style: String
)
