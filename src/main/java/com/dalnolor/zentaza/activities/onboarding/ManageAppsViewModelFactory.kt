/*
 * Builds ManageAppsBViewModel from the repository held by the KidsLauncher application. Any other
 * ViewModel class falls back to the default no-argument construction.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnolor.zentaza.KidsLauncher

class ManageAppsViewModelFactory(
    private val application: Application
) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ManageAppsBViewModel::class.java)) {

            // This cast throws ClassCastException if the Application is not a KidsLauncher.
            val repository = (application as KidsLauncher).repository

            return ManageAppsBViewModel(repository, application) as T
        }
        return super.create(modelClass)
    }
}
