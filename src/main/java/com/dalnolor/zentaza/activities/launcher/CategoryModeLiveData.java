/*
 * Publishes whether category mode is on. The value is read from preferences while the LiveData has
 * active observers and refreshed when either of two preference keys changes.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.LiveData;

import com.dalnolor.zentaza.Utility;

public class CategoryModeLiveData extends LiveData<Boolean> implements SharedPreferences.OnSharedPreferenceChangeListener {
    Application application;
    SharedPreferences preferences;

    public CategoryModeLiveData(Application context) {
        this.application = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * Mode 2 defers to the stored CATEGORY_PREVIOUS value, which is 0 when absent. The result is
     * true only when the resolved mode is 1; for example, mode 2 with CATEGORY_PREVIOUS 1 yields
     * true. A value is set only on the first run or on a change, so observers are not notified
     * repeatedly.
     */
    private void updateCategoryMode() {
        boolean result = false;
        int categoryMode = Utility.getCategoryMode(application);
        // mode 2 follows the previously stored mode
        if (categoryMode == 2)
            categoryMode = preferences.getInt("CATEGORY_PREVIOUS", 0);
        else
            categoryMode = Utility.getCategoryMode(application);

        result = (categoryMode == 1);
        if (getValue() == null || result != getValue()) {
            setValue(result);
        }
    }

    @Override
    protected void onActive() {
        // Refreshing before registering the listener gives newly active observers a current value
        // even if no key changes.
        updateCategoryMode();
        super.onActive();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if("CATEGORY_MODE".equals(key) || "CATEGORY_PREVIOUS".equals(key))
            updateCategoryMode();
    }
}
