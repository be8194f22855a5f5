/*
 * Base activity whose onCreate fills the preferences, application and database fields and whose
 * onDestroy has the application close the database; subclasses use the fields after
 * super.onCreate.
 */
package app.base;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;

public abstract class KidsLauncherActivity extends AppCompatActivity {
    protected KidsLauncher app;
    protected SQLiteDatabase database;
    protected SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure is only logged, leaving the later fields null.
        try {
            this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
            this.app = (KidsLauncher) getApplication();

            this.database = this.app.getDatabase();
        } catch (Exception e) {
            Utility.logError("onCreate", "KidsLauncherActivity", e);
        }
    }

    @Override
    protected void onDestroy() {
        // Called outside the try, so an exception from it propagates instead of being logged, and
        // a failing closeDatabase() cannot stop it.
        super.onDestroy();
        try {
            this.app.closeDatabase();
        } catch (Exception ex) {
            Utility.logError("onDestroy", "KidsLauncherActivity", ex);
        }
    }
}
