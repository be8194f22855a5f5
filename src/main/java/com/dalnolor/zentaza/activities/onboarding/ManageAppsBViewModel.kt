/*
 * Loads the apps stored for the user id from Utility.getLastUserId, adds up their recent
 * foreground time, sorts them and publishes the list and the selected count through LiveData.
 * refreshDeviceApps does this on the IO dispatcher. It runs the usage query in parallel with
 * fetching the apps, and on its first pass it preselects heavily used apps and persists them.
 * toggleSelection later changes the count inside the published Success state in place and writes
 * it to selectedCount with setValue, so it expects a loaded state and the main thread. The
 * remaining methods pass straight through to the repository.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.app.Application
import android.app.usage.UsageStatsManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalnolor.zentaza.ZentaZaRepository
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.model.KidsApplication
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ManageAppsBViewModel(
    private val repository: ZentaZaRepository,
    private val application: Application,
) : ViewModel() {

    val appsState = MutableLiveData<OperationResult<AppsSelectionState>>(OperationResult.Loading)
    val selectedCount = MutableLiveData<Int>()
    /**
     * Cleared once the preselect block has run, so later refreshes in this ViewModel keep whatever
     * the user chose; a failure before that point leaves it set.
     */
    private var autoSelectPending = true

    fun refreshDeviceApps() {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // postValue is required here because setValue throws when called off the main
                    // thread.
                    appsState.postValue(OperationResult.Loading)
                    val usageStatsAvailable = Utility.hasAppUsagePermission(application)
                    // Started with async so the usage query overlaps the app query and is only
                    // awaited after the apps are in hand; without the permission every foreground
                    // time stays 0.
                    val usageDeferred = async {
                        if (!usageStatsAvailable) {
                            emptyList()
                        } else {
                            val usageStatsManager = ContextCompat.getSystemService(application, UsageStatsManager::class.java)!!
                            // Entries come as weekly buckets starting three days back, and a
                            // package may appear more than once, which is why the loop below adds
                            // times instead of assigning them.
                            usageStatsManager.queryUsageStats(
                                /* intervalType = */ UsageStatsManager.INTERVAL_WEEKLY,
                                /* beginTime = */ System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3),
                                /* endTime = */ System.currentTimeMillis()
                            ).map {
                                UsageTime(it.packageName, it.totalTimeInForeground)
                            }
                        }
                    }
                    val appsMap = mutableMapOf<String, KidsApplicationWithUsageTime>()
                    val currentUser = Utility.getLastUserId(application)
                    // The preloaded list is used when consume returns one; otherwise the
                    // repository is queried.
                    val queriedApps = OnboardingAppsPreloader.consume(currentUser)
                        ?: repository.queryAppsForUser(currentUser)
                    val usageStats = usageDeferred.await()
                    val selectedPackages = mutableSetOf<String>()
                    for (app in queriedApps) {
                        // Keyed by package name, so a duplicate package keeps only the last app
                        // seen.
                        appsMap[app.packageName] = KidsApplicationWithUsageTime(app, 0L)
                        if (app.isSelected) {
                            selectedPackages.add(app.packageName)
                        }
                    }
                    for (usage in usageStats) {
                        // Usage for packages with no app entry is dropped. Two entries of 30 000
                        // ms and 45 000 ms for one package give 75 000 ms.
                        appsMap[usage.packageName]?.foregroundTime = (appsMap[usage.packageName]?.foregroundTime ?: 0L) + usage.foreground
                    }

                    val sortedApps = appsMap.values
                        .filter { it.kidsApplication != null }
                        .sortedWith { a, b -> compareApps(usageStatsAvailable, a, b) }

                    // On the first load, preselect the most used apps that are not excluded
                    if (autoSelectPending) {
                        // Only the first ten in sorted order are candidates, and each needs more
                        // than one minute of use, so exactly 60 000 ms is not picked.
                        val topApps = sortedApps.take(10).filter { it.foregroundTime > 60_000L }
                        val filteredTopApps = topApps.filterNot {
                            AllowedPackages.allowedPackages.contains(it.kidsApplication?.packageName)
                        }
                        filteredTopApps.forEach {
                            val kidsApplication = it.kidsApplication ?: return@forEach
                            kidsApplication.isSelected = true
                            // Each preselection is persisted at once; the set means an app that
                            // was already selected is counted once.
                            repository.updateAppMembership(kidsApplication.isSelected, kidsApplication)
                            selectedPackages.add(kidsApplication.packageName)
                        }
                        autoSelectPending = false
                    }

                    val state = AppsSelectionState(
                        items = sortedApps,
                        selectedCount = selectedPackages.size,
                        usageAvailable = usageStatsAvailable,
                    )
                    appsState.postValue(OperationResult.Success(state))
                    selectedCount.postValue(selectedPackages.size)
                }
            } catch (ex: Exception) {
                // Any failure, including a missing UsageStatsManager on the !! above, ends as an
                // Error state plus a log entry.
                appsState.postValue(OperationResult.Error(ex))
                Utility.logError("failed to load manage apps", "ManageV2", ex)
            }
        }
    }

    fun setCustomFilteringEnabled(app: KidsApplication, enabled: Boolean) {
        repository.setCustomFiltering(app, enabled)
    }

    fun toggleSelection(app: KidsApplication) {
        app.isSelected = !app.isSelected
        val currentState = appsState.value
        if (currentState is OperationResult.Success) {
            // The Success object is changed in place and not posted again, so only selectedCount
            // observers see the new number.
            currentState.data.selectedCount = if (app.isSelected) currentState.data.selectedCount + 1 else currentState.data.selectedCount - 1
            selectedCount.value = currentState.data.selectedCount
        }
        repository.updateAppMembership(app.isSelected, app)
    }

    fun toggleWifi(app: KidsApplication) {
        repository.toggleWifi(app)
    }

    /**
     * Without usage data, apps are ordered by displayLabel. With it, higher foreground time comes
     * first and ties fall back to the label, so 300 000 ms sorts before 120 000 ms. Entries
     * without an app compare equal, but those are filtered out before sorting.
     */
    private fun compareApps(
        usageStatsAvailable: Boolean,
        a: KidsApplicationWithUsageTime,
        b: KidsApplicationWithUsageTime,
    ): Int {
        val appA = a.kidsApplication ?: return 0
        val appB = b.kidsApplication ?: return 0
        if (!usageStatsAvailable) {
            return appA.displayLabel.compareTo(appB.displayLabel)
        }
        return if (a.foregroundTime == b.foregroundTime) {
            appA.displayLabel.compareTo(appB.displayLabel)
        } else {
            b.foregroundTime.compareTo(a.foregroundTime)
        }
    }
}
