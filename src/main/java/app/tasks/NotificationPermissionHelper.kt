package app.tasks

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/** Checks notification permission and channel state and provides an intent to the notification settings. */
object NotificationPermissionHelper {
    /** Whether the notification permission is not granted (API 33+). */
    fun isPostNotificationsDenied(context: Context): Boolean {
        // Before API 33 there is no runtime POST_NOTIFICATIONS permission, so it never counts as
        // denied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
        return ContextCompat.checkSelfPermission(
            context, Manifest.permission.POST_NOTIFICATIONS
        ) != PackageManager.PERMISSION_GRANTED
    }

    private fun isTasksChannelBlocked(context: Context): Boolean {
        val nm = context.getSystemService(NotificationManager::class.java)
        // This channel id must match the one used in getNotificationSettingsIntent and where the
        // channel is created.
        val channel = nm?.getNotificationChannel("tasks_reminder")
        // A missing channel (null) is not treated as blocked; only importance NONE is.
        return channel != null && channel.importance == NotificationManager.IMPORTANCE_NONE
    }

    /** Whether the permission is granted, app notifications are on and the tasks channel is not blocked. */
    fun areNotificationsAllowed(context: Context): Boolean {
        // All three must pass; a denied permission short-circuits the other checks.
        return !isPostNotificationsDenied(context) &&
            NotificationManagerCompat.from(context).areNotificationsEnabled() &&
            !isTasksChannelBlocked(context)
    }

    /** Returns a settings intent targeting the tasks channel when it is blocked, app notifications otherwise. */
    fun getNotificationSettingsIntent(context: Context): Intent {
        // Opens the channel page only when the app-wide areNotificationsEnabled() check passes and the tasks channel is
        // blocked; every other case opens app-level settings.
        return if (NotificationManagerCompat.from(context).areNotificationsEnabled() && isTasksChannelBlocked(context)) {
            Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .putExtra(Settings.EXTRA_CHANNEL_ID, "tasks_reminder")
        } else {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        }
    }
}
