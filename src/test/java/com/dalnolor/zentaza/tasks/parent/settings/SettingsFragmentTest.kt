package com.dalnolor.zentaza.tasks.parent.settings

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import app.settings.TaskPreferencesFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    @Test
    fun taskSettingsShowTheSwitchesOnAndStoreAChange() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val settings = SettingsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, settings).commitNow()
        ShadowLooper.idleMainLooper()

        val prefs = settings.childFragmentManager.fragments.single() as TaskPreferencesFragment
        val email = prefs.findPreference<SwitchPreferenceCompat>("tasks_email_notification")!!
        assertTrue(email.isChecked)
        assertTrue(prefs.findPreference<SwitchPreferenceCompat>("tasks_launcher_banner")!!.isChecked)

        email.performClick()
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("tasks_email_notification", true))
    }
}
