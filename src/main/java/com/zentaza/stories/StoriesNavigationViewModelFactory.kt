/*
 * Gives StoriesNavigationViewModel the application context and a story id, which may be null and
 * is passed on unchanged; a request for any other class throws.
 */
package com.zentaza.stories

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class StoriesNavigationViewModelFactory(
    private val applicationContext: Context,
    private val storyId: String?
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of the model.
        return if (modelClass.isAssignableFrom(StoriesNavigationViewModel::class.java)) {
            StoriesNavigationViewModel(applicationContext, storyId) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
