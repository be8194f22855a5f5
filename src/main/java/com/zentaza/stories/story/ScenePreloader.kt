/*
 * Warms caches for a scene before it is shown: first its image, then each audio URL in list order.
 */
package com.zentaza.stories.story

import android.content.Context
import app.media.ImagePreloader
import app.media.MediaCache

internal object ScenePreloader {

    fun preload(context: Context, scene: Scene) {
        try {
            ImagePreloader.preload(context, scene.image.src)
            scene.audioUrls.forEach { url ->
                MediaCache.precache(context, url)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
