package com.dalnolor.zentaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.model.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The Application's start sets up the data layer: the default user and the no-category entry. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startCreatesTheDefaultUserAndCategory() {
        KidsLauncher app = (KidsLauncher) RuntimeEnvironment.getApplication();
        SQLiteDatabase db = app.getDatabase();
        assertEquals(1, User.GetUsersCount(db));
        // the current user is that row (id 0), named on this first start
        assertEquals(User.DEF_USER_ID, app.getCurrentUser().getId());
        assertEquals(app.getString(R.string.default_user_name), User.GetUser(User.DEF_USER_ID, db).getName());
        assertTrue(Utility.isDefaultUserSetup(app));

        Category none = Category.getByCategoryById(-2L, db);
        assertNotNull(none);
        assertEquals(app.getString(R.string.app_category_default_no_category), none.getName());
        assertTrue(Utility.areCategoriesSetup(app));
    }

    @Test
    public void startAfterAnUpdateKeepsTheAppsOfAVersion10Database() {
        KidsLauncher app = (KidsLauncher) RuntimeEnvironment.getApplication();
        // The database as version 10 left it: no AppLaunches or RecordAppSessions yet, and
        // KidsApplications without custom_filtering_enabled.
        File file = app.getDatabasePath("KidsLauncher.db3");
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE Categories(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, category_icon INTEGER, color_filter INTEGER DEFAULT 0, editable INTEGER DEFAULT 1)");
        old.execSQL("CREATE TABLE KidsApplications(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, package_name TEXT NOT NULL, class_name TEXT NOT NULL, "
                + "category_id INTEGER DEFAULT -2 REFERENCES Categories(_id) ON DELETE SET DEFAULT, selected INTEGER DEFAULT 0, wifi_enabled INTEGER DEFAULT 1, "
                + "from_kpstore INTEGER DEFAULT 0, display_order INTEGER DEFAULT 0, block_apps INTEGER DEFAULT 0)");
        old.execSQL("CREATE TABLE Users(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, pin TEXT, image TEXT NOT NULL)");
        old.execSQL("CREATE TABLE UserApplications(app_id INTEGER, user_id INTEGER)");
        old.execSQL("CREATE TABLE WhitelistPacakges(package_name TEXT)");
        old.execSQL("INSERT INTO Categories(_id, name) VALUES(-2, 'No category')");
        ContentValues chess = new ContentValues();
        chess.put("name", "Chess");
        chess.put("package_name", "com.example.chess");
        chess.put("class_name", "com.example.chess.Main");
        chess.put("selected", 1);
        old.insert("KidsApplications", null, chess);
        old.setVersion(10);
        old.close();

        SQLiteDatabase db = app.getDatabase();
        try {
            KidsApplication restored = KidsApplication.getByPackageName("com.example.chess", db);
            assertNotNull(restored);
            assertEquals("com.example.chess.Main", restored.getClassName());
            assertEquals(-2, restored.getCategoryId());
        } finally {
            app.closeDatabase();
        }
    }
}
