/*
 * Builds the story settings preference list from an XML resource.
 */
package com.zentaza.stories.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import res.R

internal class StorySettingsPreferenceFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // rootKey lets the same XML open at a nested preference screen.
        setPreferencesFromResource(R.xml.story_settings, rootKey)
    }
}
