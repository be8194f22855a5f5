/*
 * Gson-mapped title object holding only a "default" string.
 */
package com.dalnolor.zentaza.wallpaper

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Title(
    @SerializedName("default") val default: String
)
