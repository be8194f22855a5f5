package com.dalnolor.zentaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
