/*
 * Gson-mapped wallpaper config: the category list plus separate default category strings for kid
 * and young.
 */
package com.dalnolor.zentaza.wallpaper

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class KPWallpaperConfig(
    @SerializedName("default_category_kid") val defaultKidsCategory: String,
    @SerializedName("default_category_young") val defaultYoungCategory: String,
    @SerializedName("categories") val categories: List<KPWallpaperCategory>
)
