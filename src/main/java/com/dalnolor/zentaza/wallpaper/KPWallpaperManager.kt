/*
 * Keeps the wallpaper selection (URI, category and id, all stored through Utility) consistent with
 * a JSON config saved at wallpaper/wallpaper.json under the app's files dir. saveWallpaperConfig
 * writes new JSON, and when a config already existed it revalidates the current selection against
 * it. It then queues thumbnail prefetching through Glide on a single background thread. loadConfig
 * re-reads and parses the file with Gson on each call and returns null when the file is missing or
 * unparsable, which callers treat as a reason to stop or to fall back to the classic default.
 * setWallpaperForAgeRange picks a category from the stored age range, and loadWallpaperImage
 * downloads remote images before reporting success.
 */
package com.dalnolor.zentaza.wallpaper

import android.content.Context
import android.net.Uri
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.activities.onboarding.AgeRange
import java.io.File
import java.io.IOException
import java.net.URI
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object KPWallpaperManager {
    const val DEFAULT_WALLPAPER_URI = "file:///android_asset/wallpapers/1.webp"
    const val DEFAULT_BACKGROUND_URI = "file:///android_asset/wallpapers/bg_white.png"
    /**
     * A single thread runs prefetch jobs one at a time, off the caller's thread.
     */
    private val executor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    const val DISABLED: String = "disabled"
    const val CLASSIC: String = "classic"

    const val DEFAULT_WALLPAPER_ID: Int = 1

    private fun getConfigFile(context: Context): File = File(getWallpaperDir(context), "wallpaper.json")
    private fun getWallpaperDir(context: Context): File = File(context.filesDir, "wallpaper")

    // Falls back to the default wallpaper when the stored selection no longer exists
    private fun checkIntegrity(context: Context) {
        // Both this lambda and the method return Unit, so "return setDefaultWallpaper()" resets
        // the selection and exits in one step.
        val setDefaultWallpaper = {
            Utility.setWallpaperUri(context, DEFAULT_WALLPAPER_URI)
            Utility.setWallpaperCategory(context, CLASSIC)
            Utility.setWallpaperId(context, DEFAULT_WALLPAPER_ID)
        }

        val config = loadConfig(context) ?: return setDefaultWallpaper()

        val selectedCategoryId = Utility.getWallpaperCategory(context)
        // Because && binds tighter than ||, the default wallpaper URI is kept under any category,
        // while the default background is kept only when the category is "disabled".
        if (selectedCategoryId == DISABLED && Utility.getWallpaperUri(context) == DEFAULT_BACKGROUND_URI || Utility.getWallpaperUri(context) == DEFAULT_WALLPAPER_URI) {
            return
        } else if (Utility.getWallpaperUri(context).startsWith("file:///")) {
            if(Utility.getWallpaperUri(context).startsWith("file:///android_asset/")){
                return
            }
            val file = File(URI.create(Utility.getWallpaperUri(context)).path)
            if (file.exists().not()) {
                return setDefaultWallpaper()
            }
            return
        }

        // For remote selections the stored category must still be in the config; if the stored id
        // has vanished, the first wallpaper of that category replaces it, and an empty category
        // falls back to the default.
        val selectedCategory = config.categories.find { it.id == selectedCategoryId }
            ?: run {
                setDefaultWallpaper()
                return
            }
        if (selectedCategory.wallpapers.none { it.id == Utility.getWallpaperId(context) }) {
            val obj = selectedCategory.wallpapers.firstOrNull() ?: run {
                setDefaultWallpaper()
                return
            }
            Utility.setWallpaperId(context, obj.id)
            Utility.setWallpaperUri(context, obj.image)
        }

    }

    @JvmStatic
    fun loadWallpaperImage(
        context: Context, wallpaper: Wallpaper, completion: (Boolean, Uri?) -> Unit
    ) {

        // Only URIs starting with "http" are downloaded; asset or file URIs complete at once with
        // success.
        val imageUrl = if (wallpaper.image.startsWith("http")) {
            wallpaper.image
        } else {
            null
        }

        imageUrl?.let {
            val listener = object : RequestListener<File> {
                override fun onResourceReady(
                    resource: File,
                    model: Any,
                    target: Target<File>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {

                    // The callback receives the original image URI, not the downloaded file;
                    // returning true marks the event as handled by this listener.
                    completion(true, Uri.parse(wallpaper.image))
                    return true;
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<File>,
                    isFirstResource: Boolean
                ): Boolean {
                    completion(false, null)
                    return true;
                }
            }

            // The returned future is not kept, so the result arrives only through the listener.
            Glide.with(context).downloadOnly().listener(listener).load(imageUrl).submit()
        } ?: completion(true, Uri.parse(wallpaper.image))
    }

    @JvmStatic
    fun prefetchThumbnailsAsync(context: Context) {

        executor.execute { prefetchThumbnails(context) }
    }


    private fun prefetchThumbnails(context: Context) {
        try {
            val thumbUrls = mutableListOf<Uri>()
            val categories = getCategories(context) ?: return
            for (cat in categories) {
                thumbUrls.addAll(cat.wallpapers.map { Uri.parse(it.thumb) })
            }

            for (url in thumbUrls) {
                // Each thumbnail is fetched into Glide's cache, and the futures are not awaited.
                Glide.with(context).downloadOnly().load(url.toString()).submit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun setWallpaperForAgeRange(context: Context) {
        val ageRange = Utility.getDeviceUserAgeRange(context)
        val c = loadConfig(context) ?: return
        // A null or empty id, or an id not in the config, yields the classic default; a found but
        // empty category leaves the current settings unchanged.
        val updateWallpaperSettings = { categoryId: String? ->
            var category: KPWallpaperCategory? = null
            if (categoryId.isNullOrEmpty().not()) {
                category = c.categories.find { it.id == categoryId }
                if (category != null) {
                    val wallpaper = category.wallpapers.firstOrNull()
                    if (wallpaper != null) {
                        Utility.setWallpaperUri(context, wallpaper.image)
                        Utility.setWallpaperCategory(context, category.id)
                        Utility.setWallpaperId(context, wallpaper.id)
                        Utility.logMessage("KPWallDSet" + category)
                    }
                }
            }

            if (category == null) {
                Utility.setWallpaperUri(context, DEFAULT_WALLPAPER_URI)
                Utility.setWallpaperCategory(context, CLASSIC)
                Utility.setWallpaperId(context, DEFAULT_WALLPAPER_ID)
            }
        }

        // For example, ZeroToThree or FourToEight selects defaultKidsCategory, and an unrecognised
        // range selects the classic default.
        when (ageRange) {
            AgeRange.ZeroToThree.value, AgeRange.FourToEight.value -> {
                updateWallpaperSettings(c.defaultKidsCategory)
            }

            AgeRange.NineToTwelve.value, AgeRange.ThirteenOrOlder.value -> {
                updateWallpaperSettings(c.defaultYoungCategory)
            }

            else -> {
                updateWallpaperSettings(null)
            }
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun saveWallpaperConfig(context: Context, json: String) {
        getWallpaperDir(context).mkdirs()
        val target = getConfigFile(context)
        // The existence check runs before writing, so the integrity check runs only when an
        // existing config is replaced.
        val preExisting = target.exists()
        target.writeText(json)
        if (preExisting) {
            checkIntegrity(context)
        }
        prefetchThumbnailsAsync(context)
    }

    @JvmStatic
    fun getCategories(context: Context): List<KPWallpaperCategory>? {
        val config = loadConfig(context) ?: return null
        return config.categories
    }

    @JvmStatic
    fun loadConfig(context: Context): KPWallpaperConfig? {
        val source = getConfigFile(context)
        if (!source.exists()) {
            return null
        }
        return try {
            val gson = Gson()
            gson.fromJson(source.readText(), KPWallpaperConfig::class.java)
        } catch (e: Exception) {
            Utility.logError("wallpaperConfig parse failed", "KPWallpaperManager", e)
            null
        }
    }
}
