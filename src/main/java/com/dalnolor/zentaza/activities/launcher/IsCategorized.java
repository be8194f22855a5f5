/*
 * LiveData<Boolean> that tells whether the launcher is in category mode, derived from
 * Utility.getCategoryMode and the CATEGORY_PREVIOUS preference. It listens to the default shared
 * preferences only while it has active observers and recomputes when either of the two watched
 * keys changes.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.LiveData;

import com.dalnolor.zentaza.Utility;

public class IsCategorized extends LiveData<Boolean> implements SharedPreferences.OnSharedPreferenceChangeListener {
    Application application;
    SharedPreferences preferences;

    public IsCategorized(Application application) {
        this.application = application;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    private void refreshCategorized() {
        // Mode 2 falls back to the previously stored category mode
        boolean isCategory = Utility.getCategoryMode(application) == 2 ?
                preferences.getInt("CATEGORY_PREVIOUS", 0) == 1
                : Utility.getCategoryMode(application) == 1;

        // The first call always sets a value; after that, setValue runs only on a real change, so
        // observers are not notified again with the same value.
        if (getValue() == null || isCategory != getValue()) {
            setValue(isCategory);
        }
    }

    @Override
    protected void onActive() {
        // Recomputing before registering picks up any change made while inactive, when no listener
        // was attached.
        refreshCategorized();
        super.onActive();
        this.preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        this.preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("CATEGORY_MODE") || key.equals("CATEGORY_PREVIOUS")) {
            refreshCategorized();
        }
    }
}
