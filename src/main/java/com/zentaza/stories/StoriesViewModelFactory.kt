/*
 * Builds StoriesNavigationViewModel from the stored context and storyId, and throws for any other
 * requested class.
 */
package com.zentaza.stories

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class StoriesViewModelFactory(
    private val applicationContext: Context,
    private val storyId: String?
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A class is accepted when StoriesNavigationViewModel can be assigned to it.
        return if (modelClass.isAssignableFrom(StoriesNavigationViewModel::class.java)) {
            StoriesNavigationViewModel(applicationContext, storyId) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
