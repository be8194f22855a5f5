/*
 * Keeps the wallpaper selection consistent with a JSON category config stored at
 * `filesDir/wallpaper/wallpaper.json`. `saveConfig` writes that file, rechecks the current
 * selection only when an older config already existed, and queues thumbnail downloads on a single
 * background thread. `loadConfig` parses the file with Gson and feeds every category-based method.
 * The selection itself lives in `Utility` as a URI, a category id and a wallpaper id, and the
 * reset paths write all three together. `loadWallpaperImage` resolves an image for display,
 * downloading http images through Glide first.
 */
package app.concurrent

import android.content.Context
import android.net.Uri
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.google.gson.Gson
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.activities.onboarding.AgeRange
import com.dalnolor.zentaza.wallpaper.KPWallpaperCategory
import com.dalnolor.zentaza.wallpaper.KPWallpaperConfig
import com.dalnolor.zentaza.wallpaper.Wallpaper
import java.io.File
import java.io.IOException
import java.net.URI
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import com.bumptech.glide.request.target.Target

object WallpaperManager {
    /**
     * Asset URIs that `validateWallpaper` accepts without consulting the config.
     */
    const val DEFAULT_WALLPAPER_URI = "file:///android_asset/wallpapers/1.webp"
    const val DEFAULT_BACKGROUND_URI = "file:///android_asset/wallpapers/bg_white.png"
    /**
     * Category value under which the plain background URI counts as a valid selection in
     * `validateWallpaper`.
     */
    const val DISABLED_MODE = "disabled"
    const val CLASSIC_STYLE = "classic"
    const val DEFAULT_WALLPAPER_ID = 1

    @JvmStatic
    fun loadWallpaperImage(context: Context, wallpaper: Wallpaper, completion: (Boolean, Uri?) -> Unit) {
        val httpUris = if (wallpaper.image.startsWith("http")) wallpaper.image else null
        if (httpUris == null) {
            completion.invoke(true, Uri.parse(wallpaper.image))
            return
        }
        Glide.with(context).downloadOnly()
            .listener(object : RequestListener<File> {
                override fun onResourceReady(resource: File, model: Any, target: Target<File>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    completion.invoke(true, Uri.parse(wallpaper.image))
                    // Returning true tells Glide the event is handled, so no target is notified.
                    return true
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>, isFirstResource: Boolean): Boolean {
                    completion.invoke(false, null)
                    return true
                }
            })
            .load(httpUris).submit()
    }

    /**
     * Created on first use; its single thread runs preload passes one after another when
     * `saveConfig` is called repeatedly.
     */
    private val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    @JvmStatic
    fun preloadThumbnailsAsync(context: Context) {
        executor.execute {
            preloadThumbnails(context)
        }
    }

    /**
     * Each `submit` only starts a Glide download and is not awaited, so a pass ends once every
     * request is queued. A missing or unparsable config gives nothing to preload.
     */
    private fun preloadThumbnails(context: Context) {
        try {
            getCategories(context)?.let { categories ->
                val thumbnailUris = categories.flatMap { category ->
                    category.wallpapers.map { wallpaper -> Uri.parse(wallpaper.thumb) }
                }
                thumbnailUris.forEach { uri ->
                    Glide.with(context).downloadOnly().load(uri.toString()).submit()
                }
            }
        } catch (e: Exception) {
            // Printed and not rethrown, so the exception does not escape the executor task.
            e.printStackTrace()
        }
    }

    /**
     * Repairs the stored selection after a config update, falling back to `resetToDefault`
     * whenever it can no longer be resolved.
     */
    private fun validateWallpaper(context: Context) {
        val reset: () -> Unit = {
            resetToDefault(context)
        }
        // Without a readable config no category can be checked, so the default is restored.
        val config = loadConfig(context) ?: return reset()

        val categoryId = Utility.getWallpaperCategory(context)
        // The built-in default image, or the plain background while in `DISABLED_MODE`, needs no
        // lookup.
        if ((categoryId == DISABLED_MODE && Utility.getWallpaperUri(context).equals(DEFAULT_BACKGROUND_URI))
            || Utility.getWallpaperUri(context).equals(DEFAULT_WALLPAPER_URI)
        ) {
            return
        }

        // A non-file URI is treated as a config wallpaper. Its category must still exist, and if
        // its id was removed, the first wallpaper of that category is chosen; for example, a saved
        // id 7 with remaining ids `[3, 5]` becomes id 3 and its image.
        if (!Utility.getWallpaperUri(context).startsWith("file:///")) {
            val category = config.categories.firstOrNull { it.id == categoryId } ?: return reset()
            val selected = category.wallpapers.find { it.id == Utility.getWallpaperId(context) }
            if (selected == null) {
                val firstWallpaper = category.wallpapers.firstOrNull() ?: return reset()
                Utility.setWallpaperId(context, firstWallpaper.id)
                Utility.setWallpaperUri(context, firstWallpaper.image)
            }
            return
        }

        // Asset URIs are kept as they are; other file URIs are kept only while the file still
        // exists.
        if (!Utility.getWallpaperUri(context).startsWith("file:///android_asset/")) {
            val file = File(URI.create(Utility.getWallpaperUri(context)).path)
            if (file.exists()) return
        } else {
            return
        }

        // Reached only for a local file URI whose file is gone.
        reset()
    }

    private fun resetToDefault(context: Context) {
        Utility.setWallpaperUri(context, DEFAULT_WALLPAPER_URI)
        Utility.setWallpaperCategory(context, CLASSIC_STYLE)
        Utility.setWallpaperId(context, DEFAULT_WALLPAPER_ID)
    }

    /**
     * Picks the first wallpaper of the kids or young default category by age range. An unknown
     * age, or an empty or unknown category id, falls back to the classic default, and nothing
     * changes when no config loads.
     */
    @JvmStatic
    fun applyDefaultWallpaperForAge(context: Context) {
        val age = Utility.getDeviceUserAgeRange(context)
        val config = loadConfig(context) ?: return
        val applyCategory: (String?) -> Unit = { categoryId ->
            val category = categoryId?.takeIf { it.isNotEmpty() }
                ?.let { id -> config.categories.find { it.id == id } }
            if (category != null) {
                val wallpaper = category.wallpapers.firstOrNull()
                // A category with no wallpapers leaves the selection untouched, unlike a missing
                // category, which resets it.
                if (wallpaper != null) {
                    Utility.setWallpaperUri(context, wallpaper.image)
                    Utility.setWallpaperCategory(context, category.id)
                    Utility.setWallpaperId(context, wallpaper.id)
                    Utility.logMessage("KPWallDSet$category")
                }
            } else {
                Utility.setWallpaperUri(context, DEFAULT_WALLPAPER_URI)
                Utility.setWallpaperCategory(context, CLASSIC_STYLE)
                // Same values as `resetToDefault`, with `DEFAULT_WALLPAPER_ID` written as the
                // literal 1.
                Utility.setWallpaperId(context, 1)
            }
        }

        when (age) {
            AgeRange.ZeroToThree.value, AgeRange.FourToEight.value -> applyCategory(config.defaultKidsCategory)
            AgeRange.NineToTwelve.value, AgeRange.ThirteenOrOlder.value -> applyCategory(config.defaultYoungCategory)
            else -> applyCategory(null)
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun saveConfig(context: Context, configJson: String) {
        val dir = getWallpaperDir(context)
        dir.mkdirs()
        val configFile = getConfigFile(context)
        // Checked before writing, since afterwards the file always exists.
        val existing = configFile.exists()
        configFile.writeText(configJson)
        // validate wallpaper if it is an update
        if (existing) validateWallpaper(context)
        preloadThumbnailsAsync(context)
    }

    @JvmStatic
    fun getCategories(context: Context): List<KPWallpaperCategory>?{
        return loadConfig(context)?.categories
    }

    @JvmStatic
    fun loadConfig(context: Context): KPWallpaperConfig?{
        val configFile = getConfigFile(context)
            .takeIf { it.exists() } ?: return null
        return try{
            Gson().fromJson(configFile.readText(), KPWallpaperConfig::class.java)
        } catch (e: Exception){
            Utility.logError("wallpaperConfig parse failed", "KPWallpaperManager", e)
            null
        }
    }

    private fun getWallpaperDir(context: Context): File = File(context.filesDir, "wallpaper")

    private fun getConfigFile(context: Context): File = File(getWallpaperDir(context), "wallpaper.json")
}
