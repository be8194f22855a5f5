/*
 * Keeps users, categories and one user's app list in LiveData and reads and writes them in the
 * SQLite database reached through KidsLauncher. Loads run on the pool executor. Writes run on the
 * single-thread executor, so writes run one at a time in the order they were submitted. Each task
 * opens the database with launcher.getDatabase() and closes it in finally. Results reach LiveData
 * through the main-thread executor, where a loading counter also drives viewState. The observe
 * methods start a load only while the held list is empty, so emptying a list is how a reload is
 * forced.
 */
package com.dalnolor.zentaza;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.launcher.SelectedAppsLiveData;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.model.User;
import app.insets.ExecutorProvider;
import vpn.VpnFilterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZentaZaRepository {

    /**
     * The Application cast to KidsLauncher; it supplies the database, executors, package manager,
     * current user and category list.
     */
    private KidsLauncher launcher;
    private ExecutorProvider executors;
    private MutableLiveData<List<User>> users;
    private MutableLiveData<List<Category>> categories;
    private MutableLiveData<List<KidsApplication>> apps;
    private SelectedAppsLiveData syncCache;
    /**
     * Paired with loadingCount, so IDLE is shown only after every load that set LOADING has ended.
     */
    private MutableLiveData<ViewState> viewState;
    private GlobalDataHolder accessControl;
    /**
     * User whose apps are held in apps. It is 0 until setCurrentUserId or a fetch changes it, and
     * fetchAppsForUser reads it when its query runs.
     */
    private long userId = 0L;
    /**
     * Number of loads in progress; only changed inside setViewState's main-thread task.
     */
    private int loadingCount;

    public enum ViewState {
        IDLE,
        LOADING
    }

    /**
     * The application must be a KidsLauncher, or the cast throws ClassCastException. Lists start
     * empty rather than null, which the isEmpty checks in the load methods rely on. setValue here
     * means construction must happen on the main thread.
     */
    public ZentaZaRepository(Application application) {
        this.launcher = (KidsLauncher) application;
        executors = launcher.getExecutors();
        users = new MutableLiveData<>();
        users.setValue(new ArrayList<>());
        categories = new MutableLiveData<>();
        categories.setValue(new ArrayList<>());
        apps = new MutableLiveData<>();
        apps.setValue(new ArrayList<>());
        syncCache = new SelectedAppsLiveData(launcher);
        viewState = new MutableLiveData<>();
        viewState.setValue(ViewState.IDLE);
        accessControl = GlobalDataHolder.getInstance(application);
    }

    /**
     * Starts a user load only if the held list is empty, then returns the same LiveData each time.
     */
    public LiveData<List<User>> observeUsers() {
        loadUsersIfEmpty();
        return users;
    }

    public LiveData<ViewState> observeViewState() {
        return viewState;
    }

    /**
     * The empty list is set through the main-thread executor; afterwards a fetch for the same user
     * finds it empty and reloads.
     */
    public void clearApps() {
        setApps(new ArrayList<>());
    }

    public void invalidateAppCache() {
        syncCache.invalidate();
    }

    /** Reloads the home's selected apps now, from the database. */
    public void refresh() {
        syncCache.reload();
    }

    /**
     * Runs on the calling thread. If a row fails, the rows read before it are still posted, which
     * may be an empty list. postValue lets it be called from a worker thread such as the pool task
     * in loadCategoriesIfEmpty.
     */
    public void loadCategories() {
        SQLiteDatabase db = launcher.getDatabase();
        Cursor categoryCur = null;
        List<Category> cats = new ArrayList<Category>();
        try {
            categoryCur = db.query("Categories", null, null, null, null, null, null);
            while (categoryCur.moveToNext()) {
                Category c = new Category(categoryCur);
                cats.add(c);
            }
        } catch (Exception e) {
            Utility.logError("doInBackground", "ManageAppsLoadUsers", e);
        } finally {
            if (categoryCur != null)
                categoryCur.close();
            launcher.closeDatabase();
        }
        setCategories(cats);
    }

    /**
     * The empty list is only queued on the main-thread executor. loadUsersIfEmpty then checks the
     * value held at that moment and starts a load only if it is already empty.
     */
    public void reloadUsers() {
        setUsers(new ArrayList<>());
        loadUsersIfEmpty();
    }

    /**
     * The current userId is copied before queuing, so a later user change does not redirect this
     * write. The single-thread executor runs adds and removes in call order.
     */
    public void updateAppMembership(boolean isAdd, KidsApplication app) {
        long curUserId = userId;
        Runnable run;
        if (isAdd) {
            run = () -> addAppToUser(app, curUserId);
        } else {
            run = () -> removeAppFromUser(curUserId, app);
        }
        executors.getSingleThreadExecutor().execute(run);
    }

    /**
     * postValue may be called from any thread; observers see the list once the main thread
     * processes it.
     */
    public void setCategories(List<Category> cats) {
        categories.postValue(cats);
    }

    // ---- core ----
    /** The user whose apps the repository serves; set by KidsLauncher at start. */
    public void setCurrentUserId(long id) {
        if (userId != id) {
            // The held apps are another user's: emptied, the next fetch reloads them.
            apps.setValue(new ArrayList<>());
        }
        userId = id;
    }

    /**
     * Same reuse rule as observeAppsForUser, without returning the LiveData.
     */
    public void loadAppsForUser(long id) {
        fetchAppsForUser(id);
    }

    /**
     * The flag changes on the object at once; the row update runs later on the single-thread
     * executor.
     */
    public void setCustomFiltering(KidsApplication application, boolean isChecked) {
        application.setCustomFilteringEnabled(isChecked);
        saveApplicationAsync(application);
    }

    /**
     * setValue must run on the main thread, so the assignment is queued on the main-thread
     * executor.
     */
    public void setApps(List<KidsApplication> adapter) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                apps.setValue(adapter);
            }
        });
    }

    public void setUsers(List<User> users) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                ZentaZaRepository.this.users.setValue(users);
            }
        });
    }

    /**
     * In the shown code, deleteUser only resets the user's custom filtering through
     * VpnFilterManager.
     */
    public void deleteUserAsync(long userId) {
        executors.getSingleThreadExecutor().execute(() -> deleteUser(userId));
    }

    /**
     * Toggling wifi also always turns custom filtering off before the row is saved with update.
     */
    public void toggleWifi(KidsApplication application) {
        application.setWifiEnabled(!application.isWifiEnabled());
        application.setCustomFilteringEnabled(false);
        saveApplicationAsync(application);
    }

    public void saveCategoryAsync(Category cat) {
        executors.getSingleThreadExecutor().execute(() -> persistCategory(cat));
    }

    /**
     * Saves with updateById instead of the update used by saveApplicationAsync, on the
     * single-thread executor.
     */
    public void saveApplicationByIdAsync(KidsApplication application) {
        executors.getSingleThreadExecutor().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SQLiteDatabase db = launcher.getDatabase();
                            application.updateById(db);
                        } catch (Exception ex) {

                        } finally {
                            launcher.closeDatabase();
                        }
                    }
                });
    }

    /**
     * The callback later runs on the main thread through applyFilteringToPackages, even if the
     * browser pass threw.
     */
    public void applyDefaultBrowsersAsync(Runnable callback) {
        executors.getSingleThreadExecutor().execute(
                () -> applyDefaultBrowsers(callback));
    }

    public void removeApplicationAsync(KidsApplication application) {
        executors.getSingleThreadExecutor().execute(() -> removeApplication(application));
    }

    public void deleteCategoryAsync(Category category) {
        executors.getSingleThreadExecutor().execute(() -> deleteCategoryFromDb(category));
    }

    public LiveData<List<Category>> observeCategories() {
        loadCategoriesIfEmpty();
        return categories;
    }

    /**
     * The query is skipped when id matches userId and the list is non-empty; otherwise a pool task
     * replaces the list.
     */
    public LiveData<List<KidsApplication>> observeAppsForUser(long id) {
        fetchAppsForUser(id);
        return apps;
    }

    public SelectedAppsLiveData getSyncCache() {
        return syncCache;
    }

    /**
     * Builds the list on the calling thread. The user's linked rows come first, and each is marked
     * selected when its launcher activity is installed. Then every other installed launcher
     * activity is appended, matched by KidsApplication.equals. An exception returns the rows built
     * so far.
     */
    public List<KidsApplication> queryAppsForUser(long id) {
        List<KidsApplication> applications = new ArrayList<>();
        try {
            SQLiteDatabase db = launcher.getDatabase();
            Cursor apps = db.rawQuery("SELECT * from KidsApplications, UserApplications WHERE " +
                            "KidsApplications._id = UserApplications.app_id AND UserApplications" +
                            ".user_id = "
                            + id,
                    null);
            try {
                while (apps.moveToNext()) {
                    KidsApplication app = new KidsApplication(apps);
                    applications.add(app);
                }
            } finally {
                apps.close();
            }

            // For each package the first row read gives the category, while custom filtering
            // counts as on if any row has 1. Example: rows (pkgA, 3, 0) then (pkgA, 5, 1) give
            // category 3 with filtering on.
            Map<String, Long> packageCategoryMap = new HashMap<>();
            Set<String> customFilteringMap = new HashSet<>();
            Cursor cur = db.query("KidsApplications",
                    new String[]{"package_name", "category_id", "custom_filtering_enabled"},
                    null, null, null, null, null);
            try {
                int idxPkg = cur.getColumnIndexOrThrow("package_name");
                int idxCat = cur.getColumnIndexOrThrow("category_id");
                int idxCustom = cur.getColumnIndexOrThrow("custom_filtering_enabled");
                while (cur.moveToNext()) {
                    String pkg = cur.getString(idxPkg);
                    if (pkg != null && !packageCategoryMap.containsKey(pkg)) {
                        packageCategoryMap.put(pkg, cur.getLong(idxCat));
                    }
                    if (pkg != null && cur.getInt(idxCustom) == 1) {
                        customFilteringMap.add(pkg);
                    }
                }
            } finally {
                cur.close();
            }

            PackageManager pm = launcher.getPackageManager();
            Intent main = new Intent(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            // One ResolveInfo per launcher activity, so a package with two launcher activities
            // yields two candidates.
            List<ResolveInfo> packages = pm.queryIntentActivities(main, 0);

            for (ResolveInfo p : packages) {
                // Activities of this package and of com.dalnolor.zentaza are never listed.
                if (p != null && (p.activityInfo.packageName.equals(launcher.getPackageName()) ||
                        p.activityInfo.packageName.equals("com.dalnolor.zentaza"))
                ) {
                    continue;
                }
                // Only the candidate is built here; the user's matching row object is the one kept
                // and flagged.
                KidsApplication app = new KidsApplication(pm, p, 0, -2L);
                int idx = applications.indexOf(app);
                if (idx >= 0) {
                    KidsApplication existing = applications.get(idx);
                    existing.setSelected(true);
                } else {
                    Long catId = packageCategoryMap.get(app.packageName);
                    if (catId != null) {
                        app.setCategoryId(catId);
                    }
                    if (customFilteringMap.contains(app.packageName)) {
                        app.setCustomFilteringEnabled(true);
                    }
                    applications.add(app);
                }
            }
        } catch (Exception ignored) {
        } finally {
            launcher.closeDatabase();
        }
        return applications;
    }

    /**
     * Runs on the main thread. It marks the held app objects in place and sets no new LiveData
     * value, then runs the callback if one was given.
     */
    private void applyFilteringToPackages(Set<String> packageNames, Runnable callback) {
        List<KidsApplication> curApps = apps.getValue();
        if (curApps != null) {
            for (KidsApplication app : curApps) {
                if (packageNames.contains(app.getPackageName())) {
                    app.setCustomFilteringEnabled(true);
                }
            }
        }
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * For each launcher activity whose package Utility.getBrowserPackages lists, except this app's
     * own, custom filtering is turned on. An existing row is updated; otherwise an unselected row
     * is inserted. VpnFilterManager is then told to filter that package. A failing activity is
     * logged and the loop goes on.
     */
    private void applyDefaultBrowsers(Runnable callback) {
        Set<String> touchedPackages = new HashSet<>();
        try {
            SQLiteDatabase db = launcher.getDatabase();
            PackageManager pm = launcher.getPackageManager();
            Set<String> inet = Utility.getBrowserPackages(pm);
            Intent main = new Intent(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> packages = pm.queryIntentActivities(main, 0);

            for (ResolveInfo p : packages) {
                String pkgName = p.activityInfo.packageName;
                if (!inet.contains(pkgName)) {
                    continue;
                }
                if (pkgName.equals(launcher.getPackageName())) {
                    continue;
                }
                try {
                    KidsApplication existing = KidsApplication.getByPackageAndClassName(pkgName,
                            p.activityInfo.name, db);
                    if (existing != null) {
                        existing.setCustomFilteringEnabled(true);
                        existing.updateById(db);
                    } else {
                        KidsApplication dummy = new KidsApplication(pm, p, 0, -2L);
                        dummy.setSelected(false);
                        dummy.setCustomFilteringEnabled(true);
                        dummy.insert(db);
                    }
                    VpnFilterManager.setAppVpnCustom(launcher, pkgName, true);
                    // Only packages that got past the database and VPN steps are recorded, and
                    // applyFilteringToPackages marks only those.
                    touchedPackages.add(pkgName);
                } catch (Exception ex) {
                    Utility.logError("applyDefaultCustomFilteringToBrowsers:" + pkgName, "ZentaZaRepository", ex);
                }
            }
        } catch (Exception ex) {
            Utility.logError("applyDefaultCustomFilteringToBrowsers", "ZentaZaRepository", ex);
        } finally {
            launcher.closeDatabase();
            // Queued in finally so the held list is updated and the callback runs even after an
            // error.
            executors.getMainThreadExecutor().execute(
                    () -> applyFilteringToPackages(touchedPackages, callback));
        }
    }

    /**
     * Deletes the row, drops the app from GlobalDataHolder and the current user, then reloads the
     * selected-apps cache on the main thread. If the delete throws, none of the later steps run.
     */
    private void removeApplication(KidsApplication application) {
        try {
            SQLiteDatabase db = launcher.getDatabase();
            application.delete(db);
            accessControl.removeApp(application);
            launcher.getCurrentUser().removeApplication(application);
            runInBackground(() -> reloadAppCache());
        } catch (Exception e) {
            Utility.logError("removeApplication", "ZentaZaRepository", e);
        } finally {
            launcher.closeDatabase();
        }
    }

    private void reloadAppCache() {
        syncCache.reload();
    }

    /**
     * Runs on the main thread, so emptying categories with setValue takes effect before the check
     * in loadCategoriesIfEmpty, which then starts a reload.
     */
    private void onCategoryRemoved(Category category) {
        invalidateAppCache();
        launcher.removeCategory(category);
        categories.setValue(new ArrayList<>());
        loadCategoriesIfEmpty();
    }

    /**
     * The id is turned into a string before the delete so the reward-time keys can still be found
     * afterwards.
     */
    private void deleteCategoryFromDb(Category category) {
        try {
            SQLiteDatabase db = launcher.getDatabase();
            String categoryId = String.valueOf(category.getId());
            category.delete(db);
            // Time spent in the deleted category is moved to category -2 after deletion. For
            // example, 120 on category 7 is added to "-2" and then cleared from "7". Nothing is
            // moved when the value is 0 or less.
            int tspend = Utility.getCategoryRewardTimeMinutes(launcher, categoryId);
            if (tspend > 0) {
                Utility.addCategoryRewardTimeMinutes(launcher, String.valueOf(-2L), tspend);
                Utility.clearCategoryRewardTimeMinutes(launcher, categoryId);
            }
            // Reached only if the delete and the time transfer did not throw.
            runInBackground(() -> onCategoryRemoved(category));
        } catch (Exception e) {
            Utility.logError("deleteCategory", "ZentaZaRepository", e);
        } finally {
            launcher.closeDatabase();
        }
    }

    /**
     * Inserts the app row, then adds a UserApplications link only if none exists for this user and
     * app id, so repeated adds leave one link. The cache reload in finally runs even if a step
     * failed.
     */
    private void addAppToUser(KidsApplication app, long userId) {
        try {
            SQLiteDatabase db = launcher.getDatabase();
            app.insert(db);
            Cursor cursor = db.query("UserApplications",
                    null,
                    "user_id = ? AND app_id = ? ",
                    new String[]{String.valueOf(userId), String.valueOf(app.getId())},
                    null, null, null);
            if (cursor.getCount() > 0) {
                cursor.close();
                return;
            }
            cursor.close();

            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("app_id", app.getId());
            db.insert("UserApplications", "UserApplications", values);
        } catch (Exception e) {
        } finally {
            launcher.closeDatabase();
            syncCache.reload();
        }
    }

    /**
     * Removes only this user's link. If no link to the app remains, the app is marked unselected,
     * saved, and passed to VpnFilterManager to drop unused custom filtering. In-memory lists
     * change only when userId is the current user.
     */
    private void removeAppFromUser(long userId, KidsApplication application) {
        try {
            SQLiteDatabase db = launcher.getDatabase();
            db.delete("UserApplications",
                    "user_id=? AND app_id=?",
                    new String[]{String.valueOf(userId), String.valueOf(application.getId())});
            Cursor cur = db.query("UserApplications",
                    null,
                    "app_id=?",
                    new String[]{String.valueOf(application.getId())},
                    null, null, null);
            if (cur.getCount() <= 0) {
                application.setSelected(false);
                application.update(db);
                VpnFilterManager.disableCustomFilteringIfUnused(launcher, db, application);
            }
            if (launcher.getCurrentUser().getId() == userId) {
                accessControl.removeApp(application);
                launcher.getCurrentUser().removeApplication(application);
            }
            cur.close();
        } catch (Exception e) {
        } finally {
            launcher.closeDatabase();
            syncCache.reload();
        }
    }

    private void deleteUser(long userId) {
        try {
            SQLiteDatabase db = launcher.getDatabase();
            VpnFilterManager.resetCustomFilteringForUser(launcher, db, userId);
        } catch (Exception e) {
        } finally {
            launcher.closeDatabase();
        }
    }

    /**
     * Runs on the main thread. An updated category replaces its equal entry in the launcher's
     * list, found by indexOf, while a new one gets its id and is added. Then the list is emptied
     * and reloaded.
     */
    private void onCategorySaved(Category category, long newId) {
        // newId stays -1 for an existing category that was updated; insert has already set a new
        // one's id.
        if (newId == -1) {
            int index = launcher.getCategories().indexOf(category);
            if (index >= 0) {
                launcher.getCategories().set(index, category);
            }
        } else {
            category.setId(newId);
            launcher.addCategory(category);
        }
        categories.setValue(new ArrayList<>());
        loadCategoriesIfEmpty();
    }

    /**
     * An id of -1 marks a new category. For example, id 4 is updated and newId stays -1, so the
     * entry is replaced. Id -1 is inserted, and if insert returns 9, onCategorySaved sets id 9 and
     * adds it.
     */
    private void persistCategory(Category cat) {
        try {
            SQLiteDatabase db = launcher.getDatabase();
            long newId = -1L;
            if (cat.getId() != -1) {
                cat.update(db);
            } else {
                newId = cat.insert(db);
            }
            long nid = newId;
            runInBackground(() -> onCategorySaved(cat, nid));
        } catch (Exception e) {
            Utility.logError("persistCategory", "ZentaZaRepository", e);
        } finally {
            launcher.closeDatabase();
        }
    }

    /**
     * getValue is never null here because the constructor and every setter store a list; the pool
     * task brackets the load with LOADING and IDLE.
     */
    private void loadCategoriesIfEmpty() {
        List<Category> curCat = categories.getValue();
        if (curCat.isEmpty()) {
            executors.getPoolExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    setViewState(ViewState.LOADING);
                    loadCategories();
                    setViewState(ViewState.IDLE);
                }
            });
        }
    }

    /**
     * Skips the load only when the same user already has a non-empty list. The query reads the
     * userId field when the task runs, not id, so a later user change wins.
     */
    private void fetchAppsForUser(long id) {
        if (userId == id) {
            List<KidsApplication> curApps = apps.getValue();
            if (!curApps.isEmpty()) {
                return;
            }
        }
        // Set before the task is queued so repeated calls for this user see the match, though the
        // list stays empty until the post lands.
        userId = id;

        executors.getPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                setViewState(ViewState.LOADING);
                List<KidsApplication> allowedAppNames = new ArrayList<>();
                try{
                    SQLiteDatabase db = launcher.getDatabase();
                    Cursor apps2 = db.rawQuery("SELECT * from KidsApplications, UserApplications " +
                                    "WHERE " +
                                    "KidsApplications._id = UserApplications.app_id AND " +
                                    "UserApplications" +
                                    ".user_id = "
                                    + userId,
                            null);
                    try {
                        while (apps2.moveToNext()) {
                            KidsApplication app = new KidsApplication(apps2);
                            allowedAppNames.add(app);
                        }
                    } finally {
                        apps2.close();
                    }

                    Map<String, Long> packageCategoryMap = new HashMap<>();
                    Set<String> customFilteringSet = new HashSet<>();
                    Cursor cur = db.query(
                            "KidsApplications",
                            new String[]{
                                    "package_name",
                                    "category_id",
                                    "custom_filtering_enabled"
                            },
                            null,
                            null,
                            null,
                            null,
                            null
                    );
                    try {
                        int pkgIdx = cur.getColumnIndexOrThrow("package_name");
                        int catIdx = cur.getColumnIndexOrThrow("category_id");
                        int customIdx = cur.getColumnIndexOrThrow("custom_filtering_enabled");
                        while (cur.moveToNext()) {
                            String pkg = cur.getString(pkgIdx);
                            if (pkg != null && !packageCategoryMap.containsKey(pkg)) {
                                packageCategoryMap.put(pkg, cur.getLong(catIdx));
                            }
                            if (pkg != null && cur.getInt(customIdx) == 1) {
                                customFilteringSet.add(pkg);
                            }
                        }
                    } finally {
                        cur.close();
                    }

                    PackageManager pm = launcher.getPackageManager();
                    Intent main = new Intent(Intent.ACTION_MAIN);
                    main.addCategory(Intent.CATEGORY_LAUNCHER);
                    List<ResolveInfo> packages = pm.queryIntentActivities(main, 0);
                    List<KidsApplication> applications = new ArrayList<>();

                    for (ResolveInfo p : packages) {
                        if (p != null && (p.activityInfo.packageName.equals(launcher.getPackageName()) ||
                                p.activityInfo.packageName.equals("com.dalnolor.zentaza"))
                        ) {
                            continue;
                        }
                        // Unlike queryAppsForUser, only installed launcher activities end up in
                        // the result; linked rows with no installed activity are left out.
                        KidsApplication app = new KidsApplication(pm, p, 0, 0L);
                        int iac = allowedAppNames.indexOf(app);
                        if (iac >= 0) {
                            KidsApplication allowedApp = allowedAppNames.get(iac);
                            allowedApp.setSelected(true);
                            applications.add(allowedApp);
                        } else {
                            Long catId = packageCategoryMap.get(app.packageName);
                            if (catId != null) {
                                app.setCategoryId(catId);
                            }
                            if (customFilteringSet.contains(app.packageName)) {
                                app.setCustomFilteringEnabled(true);
                            }
                            applications.add(app);
                        }
                    }
                    // On an exception nothing is posted and the previous list stays, but the state
                    // still returns to IDLE below.
                    apps.postValue(applications);
                }catch (Exception e){
                    Utility.logError("loadDeviceApps", "ZentaZaRepository", e);
                }finally {
                    launcher.closeDatabase();
                }
                setViewState(ViewState.IDLE);
            }
        });
    }

    /**
     * Same empty-list rule as categories. The loaded users are set through the main-thread
     * executor before the state change, so observers see the list first.
     */
    private void loadUsersIfEmpty() {
        List<User> curUsers = users.getValue();
        if(curUsers.isEmpty()){
            executors.getPoolExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    setViewState(ViewState.LOADING);

                    SQLiteDatabase db = launcher.getDatabase();
                    Cursor usersCur = null;
                    List<User> us = new ArrayList<User>();
                    try {
                        usersCur = db.query("Users", null, null, null, null, null, null);
                        while (usersCur.moveToNext()) {
                            User u = new User(usersCur);
                            us.add(u);
                        }
                    } catch (Exception e) {
                        Utility.logError("doInBackground", "ManageAppsLoadUsers", e);
                    } finally {
                        if (usersCur != null)
                            usersCur.close();
                        launcher.closeDatabase();
                    }

                    setUsers(us);
                    setViewState(ViewState.IDLE);
                }
            });
        }
    }

    private void saveApplicationAsync(KidsApplication application) {
        executors.getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = launcher.getDatabase();
                    application.update(db);
                } catch (Exception ex) {
                    Utility.logError("saveApplication", "ZentaZaRepository", ex);
                } finally {
                    launcher.closeDatabase();
                }
            }
        });
    }

    /**
     * Despite its name, it queues work on the main-thread executor. LiveData setValue and
     * loadingCount changes therefore happen there one at a time.
     */
    private void runInBackground(Runnable run) {
        executors.getMainThreadExecutor().execute(run);
    }

    /**
     * Calls are queued in order, so the counter pairs them. For example, two loads start and the
     * count is 2 with LOADING. The first ends and the count drops to 1, still LOADING. The second
     * ends and the count reaches 0, so IDLE is set.
     */
    private void setViewState(ViewState state) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                if (state == ViewState.LOADING) {
                    loadingCount++;
                    viewState.setValue(state);
                } else {
                    loadingCount--;
                    if (loadingCount == 0) {
                        viewState.setValue(state);
                    }
                }
            }
        });
    }
}
