/*
 * Reads the stories catalog JSON on a background executor and parses it with Gson. It then passes
 * every hero, teaser and story image URL to the app.media preloader.
 */
package com.zentaza.stories.characters

import android.content.Context
import app.media.Analytics
import app.media.PrecacheExecutors
import com.google.gson.GsonBuilder
import com.zentaza.stories.model.StoriesCatalog

object ImagePreloader {
    @JvmStatic
    fun preload(context: Context) = PrecacheExecutors.precacheExecutor.execute { preloadImages(context) }

    private fun preloadImages(context: Context) {
        try {
            val text = Analytics.readCatalogJson(context)
            val gson = GsonBuilder().create()
            val catalog = gson.fromJson(text, StoriesCatalog::class.java)

            val images = mutableListOf<String>()

            // URLs are gathered in this order: all hero images, then all teaser images, then each
            // character's story images.
            images.addAll(catalog.map { it.heroImageUrl })

            images.addAll(catalog.map { it.teaserImageUrl })

            catalog.map { it.stories }.forEach {
                images.addAll(it.map { story -> story.imageUrl })
            }

            for ( image in images) app.media.ImagePreloader.preload(context.applicationContext, image)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
