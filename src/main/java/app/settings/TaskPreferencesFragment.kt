package app.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import app.res.R

/** The parent's task settings: the launcher banner and the notification switches (all on by default). */
class TaskPreferencesFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.task_preferences, rootKey)
    }
}
