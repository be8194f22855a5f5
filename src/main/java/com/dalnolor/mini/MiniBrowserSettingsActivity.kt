package com.dalnolor.mini

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

/**
 * The browser's settings: the search engine and start page the browser reads, and the links to the web
 * settings and the upgrade that the host app opens.
 */
abstract class MiniBrowserSettingsActivity : AppCompatActivity() {
    abstract fun openWebSettings()
    abstract fun upgradeToPro()
    open fun isZentaZa(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.mini_browser_settings, rootKey)
            val host = requireActivity() as MiniBrowserSettingsActivity
            findPreference<Preference>("browser_web_settings")?.setOnPreferenceClickListener { host.openWebSettings(); true }
            findPreference<Preference>("browser_upgrade")?.setOnPreferenceClickListener { host.upgradeToPro(); true }
        }
    }
}
