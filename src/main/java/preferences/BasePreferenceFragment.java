package preferences;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of the preference screens. Subclasses add their preferences themselves
 * (addPreferencesFromResource in onCreate), so nothing is inflated here.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
