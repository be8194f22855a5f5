/*
 * Queries the current user's apps on the IO dispatcher ahead of time, so a later onboarding step
 * can take the result without a fresh query. preload records which user id the job belongs to.
 * consume hands the job out once, and only for that user. Both methods guard the shared fields by
 * synchronizing on the object.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.app.Application
import com.dalnolor.zentaza.KidsLauncher
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.model.KidsApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

internal object OnboardingAppsPreloader {
    /**
     * With SupervisorJob, one failed query does not cancel the scope for later preloads.
     */
    private val scope = CoroutineScope(Dispatchers.IO.plus(SupervisorJob()))
    private var preloadJob: Deferred<List<KidsApplication>>? = null
    private var preloadedUserId: Long = -1L

    fun preload(app: Application) {
        val kidsApp = app as? KidsLauncher ?: return
        val repository = kidsApp.repository ?: return
        val userId: Long = Utility.getLastUserId(app) ?: return
        synchronized(this) {
            // A different user id replaces the stored job; the older query is not cancelled.
            if (preloadJob != null && preloadedUserId == userId) return
            // Requires a non-null current user id. Without one, the preload is skipped above.
            preloadedUserId = userId
            preloadJob = scope.async {
                try {
                    // A null result or an exception becomes an empty list.
                    repository.queryAppsForUser(userId)!!
                } catch (e: Exception) {
                    emptyList()
                }
            }
        }
    }

    suspend fun consume(userId: Long): List<KidsApplication>? {
        val job = synchronized(this) {
            val pending = preloadJob ?: return null
            if (preloadedUserId != userId) return null
            preloadJob = null
            pending
        }
        return try {
            // An empty list comes back as null, so callers treat no apps the same as no preload.
            job.await().takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            null
        }
    }
}
