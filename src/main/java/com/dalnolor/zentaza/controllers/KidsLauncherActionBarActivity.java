/*
 * Base activity for the action-bar screens. onCreate fetches the default preferences, the
 * application object and its database for subclasses, and onDestroy asks the application to close
 * that database.
 */
package com.dalnolor.zentaza.controllers;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;

public abstract class KidsLauncherActionBarActivity extends AppCompatActivity {
    private static final String TAG = "KidsLauncherActionBarActivity";
    protected KidsLauncher kidsLauncherApplication;
    protected SharedPreferences sharedPreferences;
    protected SQLiteDatabase kidsLauncherDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Failures are only logged, so subclasses may find null fields afterwards.
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            kidsLauncherApplication = (KidsLauncher) getApplication();
            kidsLauncherDatabase = kidsLauncherApplication.getDatabase();
        } catch (Exception e) {
            Utility.logError("onCreate", TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // super.onDestroy runs inside the try here, so an exception from it also skips closing
            // the database.
            super.onDestroy();
            kidsLauncherApplication.closeDatabase();
        } catch (Exception e) {
            Utility.logError("onDestroy", TAG, e);
        }
    }

}
