/*
 * Gson-mapped single wallpaper entry with an integer id and image and thumb strings.
 */
package com.dalnolor.zentaza.wallpaper

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Wallpaper(
    @SerializedName("id") val id: Int,
    @SerializedName("image") val image: String,
    @SerializedName("thumb") val thumb: String
)
