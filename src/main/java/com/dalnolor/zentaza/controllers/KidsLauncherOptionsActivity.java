/*
 * Base for option screens. onCreate gives subclasses the default preferences, the application
 * object and its database, and onDestroy closes that database through the application.
 */
package com.dalnolor.zentaza.controllers;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;
import androidx.appcompat.app.AppCompatActivity;

public abstract class KidsLauncherOptionsActivity extends AppCompatActivity {

    protected SharedPreferences sharedPreferences;
    protected KidsLauncher kidsLauncherApplication;
    protected SQLiteDatabase kidsLauncherDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Errors are only logged, so subclasses must cope with fields that stayed null.
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            kidsLauncherApplication = (KidsLauncher) getApplication();
            kidsLauncherDatabase = kidsLauncherApplication.getDatabase();

        } catch (Exception e) {
            Utility.logError("onCreate", "KidsLauncherOptionActivity", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Runs after super.onDestroy; a failure here is logged and does not stop the
            // activity's teardown.
            kidsLauncherApplication.closeDatabase();
        } catch (Exception e) {
            Utility.logError("onDestroy", "KidsLauncherOptionActivity", e);
        }
    }


}
