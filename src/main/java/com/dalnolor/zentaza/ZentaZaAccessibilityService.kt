/*
 * Accessibility service that exposes a Runnable for closing the notification shade, together with
 * a check of whether the user has enabled the service. onCreate stores the Runnable in a companion
 * field and onDestroy clears it, so closeAction is null whenever no instance exists. The event
 * callbacks do nothing. isAccessibilityServiceEnabled reads secure settings to see whether
 * accessibility is on and whether this service's component appears in the enabled list.
 */
package com.dalnolor.zentaza

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.accessibility.AccessibilityEvent

class ZentaZaAccessibilityService : AccessibilityService() {
    override fun onCreate() {
        super.onCreate()
        // The Runnable captures this instance, because performGlobalAction must be called on a
        // connected service.
        statusBarAction = Runnable {
            try {
                // GLOBAL_ACTION_DISMISS_NOTIFICATION_SHADE exists from Android 12 (S). On earlier
                // versions the Runnable does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    performGlobalAction(GLOBAL_ACTION_DISMISS_NOTIFICATION_SHADE)
                }
            } catch (e: Exception) {
                Utility.logError("Failed to close status bar", "ZentaZaAccessibilityService", e)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // After destruction callers get null instead of an action bound to a dead service, so they
        // must null-check closeAction.
        statusBarAction = null
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
    }

    override fun onInterrupt() {
    }

    companion object {
        /**
         * Shared between the running service and its callers, and written only by onCreate and
         * onDestroy.
         */
        private var statusBarAction: Runnable? = null

        @JvmStatic
        val closeAction: Runnable?
            get() = statusBarAction

        @JvmStatic
        fun isAccessibilityServiceEnabled(context: Context): Boolean {
            var accessibilityEnabled = 0
            // This matches the entry format of ENABLED_ACCESSIBILITY_SERVICES, e.g.
            // "com.dalnolor.zentaza/com.dalnolor.zentaza.ZentaZaAccessibilityService".
            val service = context.packageName + "/" + ZentaZaAccessibilityService::class.java.canonicalName
            try {
                val contentResolver = context.applicationContext.contentResolver
                accessibilityEnabled = Settings.Secure.getInt(
                    contentResolver,
                    Settings.Secure.ACCESSIBILITY_ENABLED
                )
            } catch (e: Settings.SettingNotFoundException) {
                Utility.logError("Accessibility setting not found", "ZentaZaAccessibilityService", e)
            }

            val colonSplitter: TextUtils.SimpleStringSplitter = TextUtils.SimpleStringSplitter(':')
            if (accessibilityEnabled == 1) {
                val settingValue: String? = Settings.Secure.getString(
                    context.applicationContext.contentResolver,
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
                )
                if (settingValue != null) {
                    colonSplitter.setString(settingValue)
                    // ENABLED_ACCESSIBILITY_SERVICES holds colon-separated component names. Each
                    // one is compared case-insensitively with this service's name.
                    while (colonSplitter.hasNext()) {
                        val componentName: String = colonSplitter.next()
                        if (componentName.equals(service, ignoreCase = true)) {
                            return true
                        }
                    }
                }
            }

            return false
        }
    }
}
