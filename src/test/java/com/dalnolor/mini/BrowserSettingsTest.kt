package com.dalnolor.mini

import android.app.Application
import android.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import com.dalnolor.mini.util.MiniBrowserSettingsSharedPreferencesProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings screen as the launcher subclasses it (KPMiniBrowserSettingsActivity). */
class TestBrowserSettings : MiniBrowserSettingsActivity() {
    var opened = ""
    override fun openWebSettings() { opened = "web" }
    override fun upgradeToPro() { opened = "upgrade" }
}

@RunWith(RobolectricTestRunner::class)
class BrowserSettingsTest {
    @Test
    fun settingsScreenSavesTheSearchEngineTheBrowserReads() {
        val activity = Robolectric.buildActivity(TestBrowserSettings::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val screen = activity.supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
        screen.findPreference<ListPreference>("browser_search_engine").let {
            it!!.value = "google"
        }
        assertEquals("google", MiniBrowserSettingsSharedPreferencesProvider(activity.application).searchEngine)
        screen.preferenceScreen.findPreference<Preference>("browser_web_settings")!!.performClick()
        assertEquals("web", activity.opened)
    }

    @Test
    fun defaultsApplyUntilAKeyIsWrittenThenChangesShowWithoutANewProvider() {
        val app: Application = RuntimeEnvironment.getApplication()
        val settings: BrowserSettingsProvider = MiniBrowserSettingsSharedPreferencesProvider(app)
        val provider = settings as MiniBrowserSettingsSharedPreferencesProvider
        assertEquals("safe_search", provider.searchEngine)
        assertEquals("last_visited", provider.startPage)
        assertTrue(settings.isEnableJavascript)
        assertFalse(settings.isAllowPopups)
        assertEquals(100, settings.textScaling)

        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("browser_search_engine", "google")
            .putString("browser_start_page", null)
            .putBoolean("PREFERENCE_ENABLE_JAVASCRIPT", false)
            .putInt("PREFERENCE_TEXT_SCALING", 150)
            .commit()
        assertEquals("google", provider.searchEngine)
        assertEquals("last_visited", provider.startPage)
        assertFalse(settings.isEnableJavascript)
        assertEquals(150, settings.textScaling)
    }
}
