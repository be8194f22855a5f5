/*
 * Reads browser settings from the default shared preferences. Each getter queries the store on
 * every access, so edited values show up without recreating the object. A missing key yields the
 * default written beside it, and the nullable string reads fall back to an empty string.
 */
package com.dalnolor.mini.util

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.webkit.WebSettings
import com.dalnolor.mini.BrowserSettingsProvider

class MiniBrowserSettingsSharedPreferencesProvider(private val application: Application) :
    BrowserSettingsProvider {
    /**
     * Although declared lazy, it is first read during construction, because pluginState is
     * initialised from it.
     */
    private val preferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(application)
    }

    // Falls back to the default state when the stored value is null
    private val pluginState: String = preferences.getString(
        "PREFERENCE_PLUGINS",
        WebSettings.PluginState.ON_DEMAND.toString()
    ) ?: WebSettings.PluginState.ON_DEMAND.toString()

    /**
     * The default "safe_search" applies when the key is absent; the empty string covers only a
     * null result. startPage and userAgent follow the same pattern.
     */
    val searchEngine: String
        get() = preferences.getString("browser_search_engine", "safe_search") ?: ""
    val startPage: String
        get() = preferences.getString("browser_start_page", "last_visited") ?: ""
    override val userAgent: String
        get() = preferences.getString("PREFERENCE_USER_AGENT", "") ?: ""
    override val isAllowPopups: Boolean
        get() = preferences.getBoolean("PREFERENCE_ALLOW_POPUPS", false)
    override val isUseWideViewport: Boolean
        get() = preferences.getBoolean("PREFERENCE_USE_WIDE_VIEWPORT", true)
    /**
     * Defaults to 100 when unset. A value stored under this key with another type makes getInt
     * throw ClassCastException, and the boolean getters behave the same way.
     */
    override val textScaling: Int
        get() = preferences.getInt("PREFERENCE_TEXT_SCALING", 100)
    override val isLoadWithOverview: Boolean
        get() = preferences.getBoolean("PREFERENCE_LOAD_WITH_OVERVIEW", false)
    override val isEnableGeolocation: Boolean
        get() = preferences.getBoolean("PREFERENCE_ENABLE_GEOLOCATION", true)
    override val isEnableJavascript: Boolean
        get() = preferences.getBoolean("PREFERENCE_ENABLE_JAVASCRIPT", true)
    override val isRememberFormData: Boolean
        get() = preferences.getBoolean("PREFERENCE_REMEMBER_FORM_DATA", true)
    override val isRememberPasswords: Boolean
        get() = preferences.getBoolean("PREFERENCE_REMEMBER_PASSWORDS", true)
    override val isEnableImages: Boolean
        get() = preferences.getBoolean("PREFERENCE_ENABLE_IMAGES", true)
    override val isAcceptCookies: Boolean
        get() = preferences.getBoolean("PREFERENCE_ACCEPT_COOKIES", true)
    override val minimumFontSize: Int
        get() = preferences.getInt("PREFERENCE_MINIMUM_FONT_SIZE", 1)

}
