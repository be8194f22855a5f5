/*
 * Sends content-provider updates to the URIs built by TimeProviderHelper, each with an empty
 * ContentValues. First it updates this app's package with the start time for indexes 0 through 6.
 * Then, for each given package, it updates a named URI and a time-of-day URI with the daily hours
 * and minutes. Each update is caught on its own, so one failure doesn't stop the rest, and the
 * user id is read again for every URI. updateUsageTimes only forwards its arguments.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.scheduler.db.TimeProviderHelper

fun updateUsageTimes(
    context: Context,
    packageNames: Collection<String>,
    hourPerDay: Int,
    minPerDay: Int,
    startHr: Int,
    startMin: Int,
) {
    updateUsageForPackages(context, packageNames, hourPerDay, minPerDay, startHr, startMin)
}

private fun updateUsageForPackages(
    context: Context,
    packageNames: Collection<String>,
    hourPerDay: Int,
    minPerDay: Int,
    startHr: Int,
    startMin: Int
) {
    // The same empty ContentValues is shared by every update, so each call carries no column
    // values.
    val data = ContentValues()
    var profileUri: Uri

    // This loop sends seven updates for this app's package, one per index from 0 to 6.
    for (i in 0..6) {
        profileUri = TimeProviderHelper.appTimeOfDayUri(
            Utility.getLastUserId(context).toLong(),
            context.packageName,
            startHr,
            startMin,
            i
        )
        try {
            // Failures here only print a stack trace, while the package loop below logs its
            // failures through Utility.logError.
            context.contentResolver.update(profileUri, data, null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Each package gets two updates per index, so for example 3 packages give 42 updates here, or
    // 49 in total with the seven above.
    for (packageName in packageNames) {
        for (i in 0..6) {
            profileUri = TimeProviderHelper.namedUri(
                Utility.getLastUserId(context).toLong(), packageName, "com.dalnolor.zentaza"
            )
            try {
                context.contentResolver.update(profileUri, data, null, null)
            } catch (e: Exception) {
                Utility.logError(
                    "Please, install SchedulerService app",
                    "OTLM", e
                )
            }
            // Here the daily hours and minutes take the place of the start hour and minute used
            // above.
            profileUri = TimeProviderHelper.appTimeOfDayUri(
                Utility.getLastUserId(context).toLong(),
                packageName,
                hourPerDay,
                minPerDay,
                i
            )
            try {
                context.contentResolver.update(profileUri, data, null, null)
            } catch (exception: Exception) {
                Utility.logError("Please, install SchedulerService ap2p", "OTLM", exception)
            }
        }
    }
}
