package com.dalnolor.zentaza.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.model.KidsApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What companion apps read through the manifest's providers: the approved apps, an app's category, the categories. */
@RunWith(RobolectricTestRunner.class)
public class DataProvidersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void companionAppsReadTheApprovedAppsTheirCategoryAndTheCategories() {
        KidsLauncher launcher = (KidsLauncher) app;
        long category = launcher.getCategories().get(0).getId();
        KidsApplication paint = new KidsApplication("com.example.paint", "com.example.paint.Main", "Paint");
        paint.setCategoryId(category);
        paint.setSelected(true);
        paint.insert(launcher.getDatabase());

        try (Cursor apps = app.getContentResolver().query(
                Uri.parse("content://com.dalnolor.zentaza.providers.AppDataProvider/getSelectedApps"), null, null, null, null)) {
            assertTrue(apps.moveToFirst());
            assertEquals("com.example.paint", apps.getString(apps.getColumnIndexOrThrow("package_name")));
            assertEquals(category, apps.getLong(apps.getColumnIndexOrThrow("category_id")));
        }
        try (Cursor cat = app.getContentResolver().query(
                Uri.parse("content://com.dalnolor.zentaza.providers.AppDataProvider/getAppCategory/com.example.paint"), null, null, null, null)) {
            assertTrue(cat.moveToFirst());
            assertEquals(category, cat.getLong(0));
        }
        try (Cursor unknown = app.getContentResolver().query(
                Uri.parse("content://com.dalnolor.zentaza.providers.AppDataProvider/getAppCategory/com.example.none"), null, null, null, null)) {
            assertTrue(unknown.moveToFirst());
            assertEquals("an app not in the list has no category", -2, unknown.getLong(0));
        }
        try (Cursor cats = app.getContentResolver().query(
                Uri.parse("content://com.dalnolor.zentaza.providers.CategoryDataProvider/getAllCategories"), null, null, null, null)) {
            assertEquals(launcher.getCategories().size(), cats.getCount());
        }
    }

    @Test
    public void appAddedAgainWithoutACategoryKeepsItsCategory() {
        KidsLauncher launcher = (KidsLauncher) app;
        Uri games = app.getContentResolver().insert(
                Uri.parse("content://com.dalnolor.zentaza.providers.CategoryDataProvider/addCategory"), name("Games"));
        long category = Long.parseLong(games.toString());
        KidsApplication paint = new KidsApplication("com.example.paint", "com.example.paint.Main", "Paint");
        paint.setCategoryId(category);
        paint.setSelected(true);
        paint.insert(launcher.getDatabase());

        ContentValues again = new ContentValues();
        again.put("package_name", "com.example.paint");
        app.getContentResolver().insert(Uri.parse("content://com.dalnolor.zentaza.providers.AppDataProvider/addApp"), again);

        try (Cursor apps = app.getContentResolver().query(
                Uri.parse("content://com.dalnolor.zentaza.providers.AppDataProvider/getSelectedApps"), null, null, null, null)) {
            assertTrue(apps.moveToFirst());
            assertEquals(category, apps.getLong(apps.getColumnIndexOrThrow("category_id")));
            assertEquals("Games", apps.getString(apps.getColumnIndexOrThrow("category_name")));
        }
    }

    @Test
    public void categoryDeletedThroughTheProviderLeavesTheLauncher() {
        KidsLauncher launcher = (KidsLauncher) app;
        Uri provider = Uri.parse("content://com.dalnolor.zentaza.providers.CategoryDataProvider");
        app.getContentResolver().insert(Uri.withAppendedPath(provider, "addCategory"), name("Games"));
        assertEquals(1, app.getContentResolver().delete(Uri.withAppendedPath(provider, "removeCategory"), "Games", null));
        for (com.dalnolor.zentaza.model.Category category : launcher.getCategories()) {
            assertNotEquals("Games", category.getName());
        }
    }

    private static ContentValues name(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return values;
    }
}
