/*
 * Handles the device-critical permission flow. getCriticalPermissions matches the configuration to
 * the running device and returns the permissions not yet marked resolved. openPermissionSettings
 * opens the settings screen for one permission and marks it resolved. clearAll clears preferences
 * through Utility, and failures are logged rather than thrown.
 */
package com.dalnolor.zentaza.controllers.devicecritical

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.model.Permission
import com.dalnolor.zentaza.Utility
import java.util.Locale

object DeviceCriticalSettingsController {

    @JvmStatic
    fun openPermissionSettings(activity: Activity, permission: Permission) {
        try {
            // Without an activity name, this opens the app's details screen; otherwise it opens
            // the named component. The permission is marked resolved as soon as startActivity
            // returns, before the user acts.
            if (permission.activityName.isNullOrBlank()) {
                val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.setData(Uri.parse("package:" + activity.packageName))
                activity.startActivity(intent)
                Utility.setPermissionResolved(activity, permission.qualifiedId, true)
            } else if (permission.activityName != null && permission.packageName != null) {
                val intent = Intent()
                intent.component = ComponentName(permission.packageName!!, permission.activityName!!)
                activity.startActivity(intent)
                Utility.setPermissionResolved(activity, permission.qualifiedId, true)
            }
        } catch (e: Exception) {
            Utility.logEvent("dcs." + DeviceCriticalSettings.getModelKey()+"." +permission.id+".Failed")
            Utility.logError(
                "Failed to resolve $permission on ${DeviceCriticalSettings.getModelKey()}",
                "DeviceCriticalController", e
            )
        }
    }

    @JvmStatic
    fun getCriticalPermissions(context: Context): List<Permission> {
        try {
            val configuration = DeviceCriticalSettings.loadConfiguration()
            // Only an entry whose name equals the lowercased Build.MANUFACTURER matches; without a
            // match, the result is empty.
            val manufacture = configuration.manufactures.firstOrNull {
                it.name == Build.MANUFACTURER.lowercase(Locale.US)
            } ?: return emptyList()
            val candidateKeys = DeviceCriticalSettings.getCandidateKeys()
            // The first candidate key present wins, so a model entry shadows the SDK and
            // manufacturer entries even when none of its permissions remain unresolved.
            for (candidateKey in candidateKeys) {
                val config = manufacture.config?.firstOrNull { it.name == candidateKey }
                if (config != null) {
                    // Each permission gets its config name as its group, and the ones already
                    // resolved are filtered out.
                    val unapproved = config.permissions!!.map { it.setGroupName(config.name); it }
                        .filter { !Utility.isPermissionResolved(context, it.qualifiedId) }

                    return unapproved
                }
            }
        } catch (e: Exception) {
            // Any lookup failure, including a null permissions list, is logged and treated as
            // having no critical permissions.
            Utility.logError("getCriticalPermissions", "DeviceCriticalController", e)
        }
        return emptyList()
    }

    @JvmStatic
    fun clearAll(context: Context) {
        try {
            Utility.clearPreferences(context)
        } catch (e: Exception) {
            Utility.logError("Failed to clearAll", "DeviceCriticalController", e)
        }
    }
}
