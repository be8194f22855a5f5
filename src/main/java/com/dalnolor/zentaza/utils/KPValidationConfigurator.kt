package com.dalnolor.zentaza.utils

import android.app.Application
import android.preference.PreferenceManager
import com.dalnolor.zentaza.Utility
import com.dalnolor.mini.ValidationConfigurator

/**
 * Implementation for ZentaZa to be used in the sdk
 */
class KPValidationConfigurator(private val application: Application) : ValidationConfigurator {
    /**
     * Each value is fetched when its lambda runs, so the key, device id and user id are read again
     * on every call.
     */
    override fun validationKey(): () -> String = { Utility.getBrowserKey(application) }

    override fun deviceId(): () -> String = { Utility.getDeviceId(application) }

    // The setting points the checker at another validation service (e.g. this machine).
    override fun validationUrl(): () -> String = {
        PreferenceManager.getDefaultSharedPreferences(application)
            .getString("browser_validation_url", null) ?: "https://proxy.vendor.example/"
    }

    override fun firebaseId(): () -> String = { Utility.getFirebaseUserId(application) }
}
