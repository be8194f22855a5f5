/*
 * Base activity that loads the default preferences, the application object and its database in
 * onCreate for subclasses, and asks the application to close the database in onDestroy.
 */
package com.dalnolor.zentaza.controllers;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;

public abstract class KidsLauncherActivity extends AppCompatActivity {

    protected SharedPreferences sharedPreferences;
    protected KidsLauncher kidsLauncherApplication;
    protected SQLiteDatabase kidsLauncherDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure is only logged: fields assigned before it stay set and the later ones remain
        // null.
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            kidsLauncherApplication = (KidsLauncher) getApplication();
            kidsLauncherDatabase = kidsLauncherApplication.getDatabase();
        } catch (Exception e) {
            Utility.logError("onCreate", "KidsLauncherActivity", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If onCreate failed before setting the application, the exception raised here is logged
        // as well.
        try {
            kidsLauncherApplication.closeDatabase();
        } catch (Exception e) {
            Utility.logError("onDestroy", "KidsLauncherActivity", e);
        }
    }
}
