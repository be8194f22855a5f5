/*
 * Base activity that, in onCreate, fills protected fields for preferences, the application object
 * and its database, and in onDestroy asks the application to close the database; subclasses may
 * use the fields only after super.onCreate returns.
 */
package app.base;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;

public abstract class KidsLauncherActionBarActivity extends AppCompatActivity {
    protected KidsLauncher app;
    protected SQLiteDatabase database;
    protected SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Failures are only logged, so a subclass can find any of the fields still null.
        try {
            this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
            this.app = (KidsLauncher) getApplication();

            this.database = this.app.getDatabase();
        } catch (Exception e) {
            Utility.logError("onCreate", "KidsLauncherActionBarActivity", e);
        }
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy() sits inside the try, so if it throws, closeDatabase() is skipped.
        try {
            super.onDestroy();
            this.app.closeDatabase();
        } catch (Exception ex) {
            Utility.logError("onDestroy", "KidsLauncherActionBarActivity", ex);
        }
    }
}
