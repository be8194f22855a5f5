/*
 * Loads a stories catalog through fetchCatalog in a coroutine and turns character or story choices
 * into one-shot navigation events. Construction starts a forced load, and reload resets
 * catalogState to Empty before a non-forced load. Screens observe catalogState for data and
 * navigationEvents for navigation.
 */
package com.zentaza.stories

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.media.Resource
import dalnolor.tasks.SingleLiveEvent
import com.zentaza.stories.model.Character
import com.zentaza.stories.model.StoriesCatalog
import com.zentaza.stories.model.Story
import kotlinx.coroutines.launch

/**
 * storyId may be null and is passed unchanged to fetchCatalog.
 */
class StoriesNavigationViewModel(
    applicationContext: Context,
    private val storyId: String?
) : ViewModel() {

    /**
     * Starts as Resource.Empty, and reload sets it back to Empty.
     */
    val catalogState = MutableLiveData<Resource<StoriesCatalog>>(Resource.Empty)

    val navigationEvents = SingleLiveEvent<StoriesUiEvent>()

    init {
        // The first load on creation is forced.
        loadCatalog(applicationContext, forceReload = true)
    }

    private fun loadCatalog(
        context: Context,
        forceReload: Boolean = false,
    ) {
        // viewModelScope cancels this fetch when the ViewModel is cleared.
        viewModelScope.launch {
            fetchCatalog(
                applicationContext = context,
                storyId = storyId,
                viewModel = this@StoriesNavigationViewModel,
                forceReload = forceReload,
            )
        }
    }

    fun selectCharacter(character: Character) {
        // Chosen by story count: 0 stories gives ShowCharacterEmpty, 1 gives NavigateToStory, and
        // 3 gives ShowStoryPicker.
        when {
            character.stories.isEmpty() -> {
                // postValue can be called from any thread and delivers on the main thread.
                navigationEvents.postValue(
                    StoriesUiEvent.ShowCharacterEmpty(character)
                )
            }
            character.stories.size == 1 -> {
                navigationEvents.postValue(
                    StoriesUiEvent.NavigateToStory(character.stories.single())
                )
            }
            else -> {
                navigationEvents.postValue(
                    StoriesUiEvent.ShowStoryPicker(character)
                )
            }
        }
    }

    fun selectStory(story: Story) {
        navigationEvents.postValue(StoriesUiEvent.NavigateToStory(story))
    }

    fun reload(context: Context) {
        // The state is reset to Empty (loading) before fetching, so observers see the reload start.
        catalogState.value = Resource.Empty
        // Only the application context is passed into the coroutine, not an activity.
        val applicationContext = context.applicationContext
        // Unlike the load in init, this one is not forced.
        loadCatalog(applicationContext)
    }
}
