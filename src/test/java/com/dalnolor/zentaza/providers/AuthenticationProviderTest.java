package com.dalnolor.zentaza.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dalnolor.zentaza.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What companion apps ask the app through its AuthenticationProvider: the PIN check and the remote lock. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationProviderTest {
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    private int validate(String pin) {
        try (Cursor c = resolver.query(Uri.withAppendedPath(AuthenticationProvider.contentUri, "validatePin/" + pin), null, null, null, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndexOrThrow("pin_result"));
        }
    }

    @Test
    public void pinIsCheckedOnlyOnceTheParentHasSetOne() {
        // The built-in default PIN is not accepted from outside.
        assertEquals(0, validate(Utility.getPin(app)));
        Utility.setPinValue(app, "2580");
        assertEquals(1, validate("2580"));
        assertEquals(0, validate("1111"));
    }

    @Test
    public void lockRequestLocksTheApp() {
        ContentValues values = new ContentValues();
        values.put("lock_zentaza", true);
        assertEquals(1, resolver.update(Uri.withAppendedPath(AuthenticationProvider.contentUri, "lockZentaZa"), values, null, null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_remote_locked", false));
    }
}
