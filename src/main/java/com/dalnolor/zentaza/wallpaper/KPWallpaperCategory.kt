/*
 * Gson-mapped wallpaper category holding a title map keyed by locale or "default", plus its
 * wallpapers.
 */
package com.dalnolor.zentaza.wallpaper

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class KPWallpaperCategory(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: Map<String, String>,
    @SerializedName("wallpapers") val wallpapers: List<Wallpaper>
){
    /**
     * Null when the title map has no "default" key.
     */
    val defaultTitle : String?
        get() = title["default"]
}
