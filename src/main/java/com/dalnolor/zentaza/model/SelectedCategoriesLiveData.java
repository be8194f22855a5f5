/*
 * Builds the current user's categories, each filled with its installed apps, and reloads on
 * activation when stale. The query is ordered by category_id, so a new Category is fetched from
 * the database each time consecutive installed rows change category. Loading runs on a pool thread
 * and posts the list.
 */
package com.dalnolor.zentaza.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;

import java.util.ArrayList;
import java.util.List;

public class SelectedCategoriesLiveData extends LiveData<List<Category>> {
    /**
     * The user whose categories were last loaded; compared with the last user id to detect a
     * switch.
     */
    long userId;
    KidsLauncher launcher;
    boolean dirty;

    /**
     * dirty is only read here; it must be set elsewhere to force a reload.
     */
    private boolean needsReload() {
        long userId = Utility.getLastUserId(launcher);
        // Stale when marked dirty, the user changed, the list is empty, or the screen-locked flag is set.
        return dirty || userId != this.userId || getValue() == null || getValue().isEmpty() || GlobalDataHolder.getScreenLocked();
    }

    private void loadCategories() {
        launcher.getExecutors().getPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Clears the screen-locked flag shared with the apps loader, so it triggers only
                // one reload.
                GlobalDataHolder.setScreenLocked(false);
                ArrayList<Category> categories = new ArrayList<>();
                KidsApplication app;

                Cursor curApps = null;
                try {
                    final SQLiteDatabase db = launcher.getDatabase();
                    userId = launcher.getCurrentUser().getId();
                    String sql = "SELECT  * from KidsApplications, UserApplications "
                            + "WHERE KidsApplications._id = UserApplications.app_id AND UserApplications.user_id = "
                            + userId + " ORDER BY ";
                    // Ordering by category_id is what makes grouping by the previous row correct.
                    // Without it, a category would be fetched and added once per run of its rows.
                    sql += "category_id, display_order, name";

                    curApps = db.rawQuery(sql, null);
                    Category currentCategory = null;
                    while (curApps.moveToNext()) {
                        app = new KidsApplication(curApps);
                        if (app.isInstalled(launcher.getPackageManager())) {
                            // For installed rows with categories 2, 2, 5, categories 2 and 5 are
                            // fetched once each, holding two apps and one app.
                            if (currentCategory == null || currentCategory.getId() != app.getCategoryId()) {
                                currentCategory = Category.getByCategoryById(app.getCategoryId(), db);
                                categories.add(currentCategory);
                            }
                            currentCategory.addApp(app);
                        }
                    }
                } catch (Exception e) {
                    // The categories gathered before the failure are still posted below.
                    e.printStackTrace();
                } finally {
                    // The cursor stays null if getDatabase or rawQuery threw, hence the check
                    // before closing.
                    if (curApps != null) {
                        curApps.close();
                    }
                    launcher.closeDatabase();
                }
                // Uses postValue because this runs on a pool thread.
                postValue(categories);

            }
        });
    }

    @Override
    protected void onActive() {
        super.onActive();
        if (needsReload()) {
            loadCategories();
        }
    }

    @Nullable
    @Override
    public List<Category> getValue() {
        return super.getValue();
    }
}
