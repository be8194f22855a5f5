package com.dalnolor.zentaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.zentaza.activities.SettingsActivity;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.NavigatorFragment;
import settings.ZentaZaPrefsActivity;

/** The settings hub behind the PIN, its preferences with their premium gate, and the PIN change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void settingsHubListsItsEntriesAndAsksTheWatchdogToStop() {
        ZentaZaService.setStopping(false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment content = settings.getSupportFragmentManager().findFragmentById(R.id.settings_v2_content);
        assertTrue(content instanceof NavigatorFragment);
        RecyclerView grid = content.requireView().findViewById(R.id.settings_grid);
        assertTrue(grid.getAdapter().getItemCount() > 0);
        assertTrue(ZentaZaService.isStopping());
    }

    private Preference openPreferences(SettingsActivity host) {
        ZentaZaPrefsActivity prefs = new ZentaZaPrefsActivity();
        Bundle args = new Bundle();
        args.putInt("extra_prefernce_resource", R.xml.zentaza_preferences);
        prefs.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.settings_v2_content, prefs).commitNow();
        return prefs.findPreference("permanentTimerLockStatus");
    }

    @Test
    public void premiumPreferenceIsRefusedUnpaidAndOpensThePurchaseFlow() {
        SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        Preference timer = openPreferences(host);

        assertFalse(timer.callChangeListener(true));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(InAppStartUpActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("permanentTimerLockStatus", false));
    }

    @Test
    public void premiumPreferenceIsTakenOnceAPurchaseIsRecorded() {
        Utility.setPremiumVersion(app, true);
        SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        Preference timer = openPreferences(host);

        assertTrue(timer.callChangeListener(true));

        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("permanentTimerLockStatus", false));
    }

    private ChangePinActivity changePin(String pin, String repeat) {
        SecuritySettingsActivity security = Robolectric.buildActivity(SecuritySettingsActivity.class).setup().get();
        security.findViewById(R.id.change_pin_button).performClick();
        Intent toChange = shadowOf(app).getNextStartedActivity();
        assertNotNull(toChange);
        ChangePinActivity change = Robolectric.buildActivity(ChangePinActivity.class, toChange).setup().get();
        ((EditText) change.findViewById(R.id.pin)).setText(pin);
        ((EditText) change.findViewById(R.id.repeat_pin)).setText(repeat);
        change.findViewById(R.id.setPin).performClick();
        return change;
    }

    @Test
    public void changedPinIsTheOneThePinCheckThenAccepts() {
        Utility.setPinValue(app, "1111");

        ChangePinActivity change = changePin("2468", "2468");

        assertTrue(change.isFinishing());
        assertTrue(Utility.validatePin("2468", app, false, false, false));
        assertFalse(Utility.validatePin("1111", app, false, false, false));
    }

    @Test
    public void mismatchedOrNonNumericPinLeavesTheOldPin() {
        Utility.setPinValue(app, "1111");

        assertFalse(changePin("2468", "2469").isFinishing());
        assertFalse(changePin("ab12", "ab12").isFinishing());

        assertTrue(Utility.validatePin("1111", app, false, false, false));
        assertFalse(Utility.validatePin("2468", app, false, false, false));
    }
}
