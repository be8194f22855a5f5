/*
 * Derives device lookup keys from manufacturer, model and SDK level, and parses the
 * device-critical JSON configuration with Gson. getCandidateKeys yields the keys from
 * model-specific to manufacturer-wide, for first-match lookup.
 */
package com.dalnolor.zentaza.controllers.devicecritical

import android.os.Build
import com.google.gson.Gson
import com.dalnolor.zentaza.Utility
import java.util.Locale

object DeviceCriticalSettings {

    private fun normalize(value: String): String {
        // Every character outside ASCII letters and digits becomes an underscore, so "SM-G991B"
        // normalizes to "sm_g991b".
        return value.replace("[^a-zA-Z0-9]".toRegex(), "_").lowercase(Locale.US)
    }

    fun loadConfiguration(): DeviceCriticalConfiguration {
        val json = Utility.getDeviceCriticalConfigJson()
        val gson = Gson()
        val deviceCriticalConfig = gson.fromJson(json, DeviceCriticalConfiguration::class.java)
        return deviceCriticalConfig
    }

    fun getModelKey(): String {
        // A "Pixel 7" made by "Google" on SDK 34 gives "google_pixel_7_sdk34".
        return normalize(Build.MANUFACTURER) + "_" + normalize(Build.MODEL) + "_sdk" +  Build.VERSION.SDK_INT
    }

    fun getManufacturerKey(): String {
        return "generic_" + normalize(Build.MANUFACTURER) + "_device"
    }

    fun getSdkKey(): String {
        return "generic_" + normalize(Build.MANUFACTURER) + "_sdk" +  Build.VERSION.SDK_INT
    }

    // Ordered from the most specific key to the most generic one
    fun getCandidateKeys(): Array<String> {
        return arrayOf(getModelKey(), getSdkKey(), getManufacturerKey())
    }
}
