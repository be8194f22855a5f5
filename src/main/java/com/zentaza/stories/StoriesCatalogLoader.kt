package com.zentaza.stories

import android.content.Context
import app.media.Analytics
import app.media.Resource
import com.google.gson.GsonBuilder
import com.zentaza.stories.model.StoriesCatalog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The last catalogue read, with the language and text it was read from. */
private var lastCatalog: Triple<String, String, StoriesCatalog>? = null

/**
 * Reads the stored catalogue (StoriesCatalogDownloadWorker saves it) for the story language and
 * posts it to the view model: Success with the characters, or Error when none is stored or it
 * does not parse. A known text is parsed again only on forceReload. When storyId names a story
 * of the catalogue (a deep link's story_id), that story is opened.
 */
suspend fun fetchCatalog(
    applicationContext: Context,
    storyId: String?,
    viewModel: StoriesNavigationViewModel,
    forceReload: Boolean = false,
) {
    val result = withContext(Dispatchers.IO) {
        try {
            val language = Analytics.languageCode(applicationContext)
            val json = Analytics.readCatalogJson(applicationContext)
                ?: throw IllegalStateException("No stories catalog downloaded")
            val cached = lastCatalog
            if (!forceReload && cached != null && cached.first == language && cached.second == json) {
                Resource.Success(cached.third)
            } else {
                val catalog = GsonBuilder().create().fromJson(json, StoriesCatalog::class.java)
                    ?: throw IllegalStateException("Empty stories catalog")
                lastCatalog = Triple(language, json, catalog)
                Resource.Success(catalog)
            }
        } catch (e: Exception) {
            Resource.Error(e)
        }
    }
    viewModel.catalogState.value = result
    if (result is Resource.Success && storyId != null) {
        result.data.flatMap { it.stories }.firstOrNull { it.id == storyId }
            ?.let { viewModel.selectStory(it) }
    }
}
