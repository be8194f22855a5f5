package com.dalnolor.zentaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalnolor.zentaza.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The rating prompt the settings screen shows once the app has been installed for a few days. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static RatingDialog prompt(FragmentActivity a) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof RatingDialog) return (RatingDialog) f;
        return null;
    }

    private SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
    }

    @Test
    public void ratingOpensTheStoreAndIsNotAskedAgain() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("app_first_launch", System.currentTimeMillis() - 10 * 86400000L).apply();
        SettingsActivity settings = openSettings();
        RatingDialog dialog = prompt(settings);
        dialog.requireView().findViewById(R.id.linearRating).performClick();

        assertEquals("market", shadowOf(settings).getNextStartedActivity().getData().getScheme());
        assertNull(prompt(openSettings()));
    }

    @Test
    public void freshInstallIsNotAsked() {
        assertNull(prompt(openSettings()));
    }
}
