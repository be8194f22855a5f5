/*
 * Exposes the launcher's selected-application data to other apps through URI-matched queries, and
 * lets callers add or remove an application for given users through insert and delete. Both delete
 * and insert borrow the database from the launcher held by GlobalDataHolder, close it in a finally
 * block, and then mark the screen locked. Insert also refreshes the app-name caches and schedules
 * a delayed broadcast. Query copies its results into in-memory MatrixCursors, so the database
 * cursor can be closed before returning. Update ignores its arguments and starts a local restore
 * from the newest timestamp-named backup folder.
 */
package com.dalnolor.zentaza.providers;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.backup.BackupPaths;
import com.dalnolor.zentaza.backup.BackupSession;
import com.dalnolor.zentaza.backup.LocalRestoreService;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.model.User;

import app.util2.AppUtils;
import vpn.VpnFilterManager;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Map;

/**
 * Content provider for querying and changing the selected apps and for reading the service state.
 */
public class AppDataProvider extends ContentProvider {
    /**
     * Base content URI of this provider.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.dalnolor.zentaza.providers.AppDataProvider");
    /**
     * Codes: 1 lists the selected apps and is also registered for removeApp and addApp, so
     * querying those paths returns the same list; 2 gives the service flag; 3 gives the category
     * of one package; 4 gives the current app label; 5 gives the service state from
     * ActivityManager.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI("com.dalnolor.zentaza.providers.AppDataProvider", "getSelectedApps", 1);
        URI_MATCHER.addURI("com.dalnolor.zentaza.providers.AppDataProvider", "isServiceRunning", 2);
        URI_MATCHER.addURI("com.dalnolor.zentaza.providers.AppDataProvider", "getAppCategory/*", 3);
        URI_MATCHER.addURI("com.dalnolor.zentaza.providers.AppDataProvider", "removeApp", 1);
        URI_MATCHER.addURI("com.dalnolor.zentaza.providers.AppDataProvider", "addApp", 1);
        URI_MATCHER.addURI("com.dalnolor.zentaza.providers.AppDataProvider", "getCurrentRunningApp", 4);
        URI_MATCHER.addURI("com.dalnolor.zentaza.providers.AppDataProvider", "isZentaZaAppRunning", 5);
    }

    private final String sqlQuery = "SELECT a._id,a.package_name,a.class_name,a.category_id,a.display_order,a.wifi_enabled,a.from_kpstore,b.name FROM KidsApplications  a INNER JOIN Categories b ON a.category_id =b._id";
    private Context context;
    /**
     * Created lazily by getHelper, because the provider's context is not available when fields are
     * initialized.
     */
    private DelayedBroadcastScheduler helper;

    /**
     * Returns null while the provider has no context.
     */
    public DelayedBroadcastScheduler getHelper() {
        if (helper == null && getContext() != null) {
            helper = new DelayedBroadcastScheduler(getContext());
        }
        return helper;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        KidsLauncher launcher = null;
        try {
            if (uri != null) {
                Utility.logVerbose(uri.toString(), "AppDataProvider");
            }
            launcher = GlobalDataHolder.getInstance(getContext()).getLauncher();
            if (launcher != null) {
                SQLiteDatabase db = launcher.getDatabase();
                // An unknown package or missing user ids skip straight to the screen-lock step.
                KidsApplication app = KidsApplication.getByPackageName(selection, db);
                if (app != null && selectionArgs != null) {


                    for (int i = 0; i < selectionArgs.length; i++) {
                        try {
                            // The loading form of GetUser falls back to a default user with id 0
                            // instead of null, so an id that matches no row acts on the links of
                            // user id 0.
                            User user = User.GetUser(Long.parseLong(selectionArgs[i]), db);
                            if (user != null) {
                                user.deleteApplication(app, db);
                                user.removeApplication(app);
                                app.setSelected(false);
                                if (GlobalDataHolder.getInstance(getContext()) != null) {
                                    GlobalDataHolder.getInstance(getContext()).removeApp(app);
                                    GlobalDataHolder.getInstance(getContext()).getLauncher().removeApplication(app);
                                }
                            }
                        } catch (Exception ex) {
                            // A non-numeric id only skips its own entry; the remaining users are
                            // still processed.
                            Utility.logError("Error retrieving user", "AppDataProvider", ex);
                        }
                    }

                    // Runs after all listed users are handled. Filtering is disabled only when no
                    // user links the app any more, and a failed check counts as linked.
                    if (!User.isAppAssignedToAUser(app.getId(), db)) {
                        app.setSelected(false);
                        VpnFilterManager.disableCustomFilteringIfUnused(launcher, db, app);
                    }


                }
            }
            // Runs even when no launcher is available.
            GlobalDataHolder.setScreenLocked(true);
        } catch (Exception ex) {
            Utility.logError("query", "AppDataProvider", ex);
        } finally {
            if (launcher != null) {
                launcher.closeDatabase();
            }
        }
        // Always returns 0, whatever number of rows was removed.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        KidsLauncher launcher = null;
        try {
            if (uri != null) {
                Utility.logVerbose(uri.toString(), "AppDataProvider");
            }
            launcher = GlobalDataHolder.getInstance(getContext()).getLauncher();
            if (launcher != null) {
                // Keys read: package_name, user_id, category_id, wifi_enabled, from_kpstore and
                // display_order; the flags and display order are applied only when present.
                String packageName = values.getAsString("package_name");

                Long userIdValue = values.getAsLong("user_id");
                // A missing user_id means user 0, which is DEF_USER_ID.
                long userId = 0;
                if (userIdValue != null) {
                    userId = values.getAsLong("user_id");
                }
                SQLiteDatabase db = launcher.getDatabase();
                // -2 is kept when category_id is absent or names no existing category. Example: if
                // category 7 exists, 7 is used; if 99 does not exist, -2 is used.
                long categoryId = -2;
                Long cId = values.getAsLong("category_id");
                if (cId != null) {

                    cId = values.getAsLong("category_id");

                    if (Category.getByCategoryById(cId, db) != null)
                        categoryId = cId;
                }
                // Prefers the stored row; otherwise builds the app from the installed launchable
                // package, and stays null if neither exists.
                KidsApplication app = KidsApplication.getByPackageName(packageName, db);
                if (app == null) {
                    app = Utility.getLaunchableApplication(packageName, getContext());
                }

                // without a known application there is nothing to save
                if (app != null) {
                    app.setSelected(true);
                    try {
                        // An existing app that is sent without category_id keeps its category,
                        // while a new app always gets categoryId, even when that is -2.
                        if (cId != null || app.getId() < 1) {
                            app.setCategoryId(categoryId);
                        }

                        if (values.getAsBoolean("wifi_enabled") != null) {
                            app.setWifiEnabled(values.getAsBoolean("wifi_enabled"));
                        }
                        if (values.getAsBoolean("from_kpstore") != null) {
                            app.setInstalledFromKpStore(values.getAsBoolean("from_kpstore"));
                        }
                        if (values.getAsInteger("display_order") != null) {
                            app.setDisplayOrder(values.getAsInteger("display_order"));
                        }

                        // An id below 1 means the app has no stored row yet.
                        if (app.getId() < 1) {
                            app.insert(db);
                        } else {
                            app.update(db);
                        }
                        // A cache failure is logged and does not stop the user link from being
                        // saved.
                        try {
                            if (GlobalDataHolder.getInstance(getContext()) != null) {
                                GlobalDataHolder.getInstance(getContext()).addApp(app);
                                GlobalDataHolder.getInstance(getContext()).getLauncher().addOrUpdateApplication(app);
                            }
                        } catch (Exception ex) {
                            Utility.logError("Failed updating cache", "AppDataProvider", ex);
                        }

                        User user = User.GetUser(userId, db);
                        if (user != null) {

                            // isAppAssigned returns true on error, so no link is written when the
                            // check fails.
                            if (!user.isAppAssigned(app.getId(), db)) {
                                user.saveApplication(app, db);
                            }
                            user.addApplication(app);

                        }
                    } catch (Exception ex) {
                        Utility.logError("Error adding user", "AppDataProvider", ex);
                    }
                }
            }
            // Runs whether or not an app was saved.
            GlobalDataHolder.setScreenLocked(true);
            AppUtils.clearAppCategoryCache(getContext());
            AppUtils.loadAppNames(getContext());
            DelayedBroadcastScheduler scheduler = getHelper();

            if (scheduler != null) {
                scheduler.scheduleBroadcast();
            }
        } catch (Exception ex) {
            Utility.logError("query", "AppDataProvider", ex);
        } finally {
            if (launcher != null) {
                launcher.closeDatabase();
            }
        }

        // Always returns null, so callers get no URI for the new row.
        return null;
    }

    @Override
    public boolean onCreate() {
        // Kept for the ActivityManager lookup in query case 5.
        context = getContext();
        return false;
    }

    /*
     * Implement the query method that returns a cursor representing query result
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        MatrixCursor cursor = null;
        SQLiteQueryBuilder qb = null;
        try {
            if (uri != null) {
                Utility.logVerbose(uri.toString(), "AppDataProvider");
            }
            KidsLauncher launcher = GlobalDataHolder.getInstance(getContext()).getLauncher();
            if (launcher != null) {

                // UriMatcher returns NO_MATCH (-1) for unknown paths, and these fall to the
                // default case.
                int uriType = URI_MATCHER.match(uri);

                switch (uriType) {
                    case 1:
                        String[] keys = new String[]{"_id", "package_name", "class_name", "wifi_enabled", "from_kpstore", "category_name", "category_id", "display_order"};

                        if (cursor != null) cursor.close();
                        SQLiteDatabase db = launcher.getDatabase();
                        qb = new SQLiteQueryBuilder();
                        // Strict mode makes the builder reject projection columns that are not
                        // keys of the projection map.
                        qb.setStrict(true);
                        qb.setTables("KidsApplications");
                        Map<String, String> projectionMap = new HashMap<>();

                        projectionMap.put("_id", "_id");
                        projectionMap.put("package_name", "package_name");
                        projectionMap.put("class_name", "class_name");
                        projectionMap.put("wifi_enabled", "wifi_enabled");
                        projectionMap.put("from_kpstore", "from_kpstore");
                        // The category name comes from a subquery as column "name" and is renamed
                        // category_name in the returned cursor.
                        projectionMap.put("name", "(SELECT name FROM Categories WHERE Categories._id = KidsApplications.category_id) AS name");
                        projectionMap.put("category_id", "category_id");
                        projectionMap.put("display_order", "display_order");
                        qb.setProjectionMap(projectionMap);
                        // The copy loop reads each column by name, so a caller's projection must
                        // include all eight map keys, or be null, which selects them all.
                        c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                        if (c != null) {
                            if (cursor != null) cursor.close();
                            // Rows are copied because c is closed in the finally block before the
                            // cursor is returned.
                            cursor = new MatrixCursor(keys);
                            while (c.moveToNext()) {
                                // wifi_enabled is read as a string, while from_kpstore,
                                // category_id and display_order are read as longs.
                                cursor.addRow(new Object[]{c.getLong(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("package_name")), c.getString(c.getColumnIndex("class_name")), c.getString(c.getColumnIndex("wifi_enabled")), c.getLong(c.getColumnIndex("from_kpstore")), c.getString(c.getColumnIndex("name")), c.getLong(c.getColumnIndex("category_id")), c.getLong(c.getColumnIndex("display_order"))});
                            }
                            break;
                        }
                        break;
                    case 2:
                        String[] key1 = new String[]{"kp_service_state"};
                        if (cursor != null) cursor.close();
                        cursor = new MatrixCursor(key1);
                        cursor.addRow(new Object[]{ZentaZaService.isServiceRunning() ? 1 : 0});

                        break;
                    case 3:
                        String[] key2 = new String[]{"category_id"};
                        if (cursor != null) cursor.close();
                        cursor = new MatrixCursor(key2);
                        // For getAppCategory/<package>, segment 0 is "getAppCategory" and segment
                        // 1 is the package; an unknown package gives -2, the same value insert
                        // uses.
                        KidsApplication ka = KidsApplication.getByPackageName(uri.getPathSegments().get(1), launcher.getDatabase());
                        long categoryId = -2;
                        if (ka != null)
                            categoryId = ka.getCategoryId();
                        cursor.addRow(new Object[]{categoryId});
                        break;
                    case 4:
                        String[] key3 = new String[]{"current_running_app"};
                        if (cursor != null) cursor.close();
                        cursor = new MatrixCursor(key3);
                        cursor.addRow(new Object[]{GlobalDataHolder.getCurrentLabel()});
                        break;
                    case 5:
                        String[] key4 = new String[]{"kp_app_running_state"};
                        if (cursor != null) cursor.close();
                        cursor = new MatrixCursor(key4);

                        boolean running = false;
                        try {
                            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            // Integer.MAX_VALUE asks for every running service, which is matched
                            // by class name against ZentaZaService.
                            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                                if (ZentaZaService.class.getName().equals(service.service.getClassName())) {
                                    running = true;
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            // Falls back to the service's static flag when the ActivityManager
                            // lookup throws.
                            running = ZentaZaService.isServiceRunning();
                        }

                        cursor.addRow(new Object[]{running ? 1 : 0});

                        break;
                    default:
                        // Unmatched URIs return null, and so does every URI when there is no
                        // launcher.
                        cursor = null;
                        break;
                }
            }
        } catch (Exception ex) {
            Utility.logError("query", "AppDataProvider", ex);
        } finally {
            // Only the database cursor is closed; the MatrixCursor is handed to the caller.
            if (c != null)
                c.close();
        }
        return cursor;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            File backup = new File(BackupPaths.documentsDirectory(), "zentaza-backups");
            String deviceId = app.common.AppLog.getDeviceId(getContext());
            if (backup.exists()) {
                // only directories named by a timestamp are backups
                File[] files = backup.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        boolean result = false;
                        try {
                            Long.parseLong(pathname.getName());
                            result = true;
                        } catch (Exception ex) {
                        }
                        return (pathname.isDirectory() && result);
                    }
                });
                if (files != null && files.length > 0) {
                    // the newest backup: listFiles is unsorted, the folders are named by their time
                    File f = java.util.Collections.max(java.util.Arrays.asList(files), (a, b) -> Long.compare(Long.parseLong(a.getName()), Long.parseLong(b.getName())));

                    // The session is marked LOCAL with this device's id, takes both its time and
                    // its id from the folder name, and has appVersionCode 0.
                    BackupSession session = new BackupSession("LOCAL", deviceId);
                    session.time = Long.parseLong(f.getName());
                    session.appVersionCode = 0;
                    session.id = f.getName();

                    Intent intent = new Intent(getContext(), LocalRestoreService.class);
                    intent.putExtra("restore_session", session);
                    // The restore runs in the service, so this call returns as soon as the service
                    // is started.
                    getContext().startService(intent);
                    return 1;
                }
            }
        } catch (Exception ex) {
            Utility.logError("update", "AppDataProvider", ex);
        }

        return 0;
    }
}
