/*
 * Models one launchable activity, identified by package and class name, and stores it as a row of
 * the KidsApplications SQLite table. An instance is built from a PackageManager ResolveInfo, from
 * explicit names, or from a cursor row through setValuesFromCursor. Every static finder builds its
 * results through that cursor path. insert looks up an existing row with the same package and
 * class and updates it before it falls back to a plain insert. The launch intent and the icon are
 * transient, so after deserialization getIntent rebuilds the intent and getIcon falls back to the
 * shared icon cache. setId and setRowId keep id and rowId equal.
 */
package com.dalnolor.zentaza.model;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.BaseColumns;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.view.AppIconAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KidsApplication implements Serializable, BaseColumns {
    /**
     * getIntent ORs these flags onto the cached intent unless the provider flag and the package
     * check skip them.
     */
    public static final int LAUCNHER_FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
    private static final long serialVersionUID = -1991059068158541609L;
    /**
     * A parenthesised subquery that joins KidsApplications to UserApplications on _id = app_id for
     * one user; getUserAppsQueryString replaces the [USER_ID] placeholder as plain text.
     */
    private static String userAppsQuery = "(SELECT _id,name,package_name,class_name,category_id,selected FROM KidsApplications,UserApplications " +
            " WHERE _id=app_id AND user_id=[USER_ID])";
    /**
     * Matched with contains, not startsWith, in both getIntent and setActivity.
     */
    private static final CharSequence dalnolorPackagePrefix = "com.dalnolor";
    /**
     * Compared with equals, and only in getIntent.
     */
    private static final CharSequence rattlePackageName = "com.mobileaddicts.rattle";

    public String packageName;
    public CharSequence title;
    public String className;
    public boolean alwaysStartAsNewTask;
    //UI related variables
    private String displayLabel;
    /**
     * Mirrors id; both setters write both fields.
     */
    private long rowId;
    private Category category;
    /**
     * 9999 is the value for unselected entries; setSelected(false) also resets it to this.
     */
    private int displayOrder = 9999;
    /**
     * -2 stays in place for entries built from explicit names or the no-arg constructor until a
     * category id is set.
     */
    private long categoryId = -2;
    private boolean isSelected;
    private boolean isWifiEnabled = true;
    private boolean isCustomFilteringEnabled;
    private boolean isInstalledFromKpStore;
    private boolean filtered;

    /**
     * -1 means no database row is known; setupContentValues(2) adds _ID only when id is above -1.
     */
    private long id;


    //These variables shd never be serialized
    private transient Intent launchIntent;
    /**
     * Left null after deserialization; getIcon then falls back to AppIconAdapter.iconCache.
     */
    private transient Drawable icon;


    /**
     * id starts at 0 here, not -1 as in the other constructors, and the name, title and class
     * fields stay null until set.
     */
    public KidsApplication() {

    }

    public KidsApplication(PackageManager pm, ResolveInfo info, int displayOrder, long categoryId) {
        initFromResolveInfo(pm, info, displayOrder, categoryId);
    }

    public KidsApplication(Context packageManager, ResolveInfo info, int displayOrder, long categoryId) {
        PackageManager pm = packageManager.getPackageManager();
        initFromResolveInfo(pm, info, displayOrder, categoryId);
    }

    /**
     * Both id and rowId become -1, so a later insert lets SQLite assign the _id. The title is the
     * same string as displayLabel, taken from the activity's loaded label.
     */
    private void initFromResolveInfo(PackageManager pm, ResolveInfo info, int displayOrder, long categoryId) {
        id = -1;
        this.displayLabel = info.loadLabel(pm).toString();

        ActivityInfo activityInfo = info.activityInfo;
        packageName = activityInfo.applicationInfo.packageName;
        className = activityInfo.name;
        this.displayOrder = displayOrder;
        this.categoryId = categoryId;
        this.rowId = id;
        title = displayLabel;
    }

    /**
     * label must be non-null because displayLabel is taken from label.toString().
     */
    public KidsApplication(String packageName, String className, CharSequence label) {
        this.id = -1;
        this.packageName = packageName;
        this.className = className;
        this.title = label;
        displayLabel = title.toString();
    }

    /**
     * The cursor must already be on a row and must carry the columns that setValuesFromCursor
     * reads.
     */
    public KidsApplication(Cursor cursor) {
        setValuesFromCursor(cursor);
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
        id = rowId;
    }

    /**
     * Returns one entry per matching row, for example one for each launcher activity of the
     * package. A query failure is logged and whatever rows were read so far are returned.
     */
    public static List<KidsApplication> getAllByPackageName(String pacakgeName, SQLiteDatabase database) {
        List<KidsApplication> list = new ArrayList<KidsApplication>();
        Cursor cursor = null;
        try {
            cursor = database.query("KidsApplications",
                    new String[]{_ID, "name", "package_name", "class_name", "selected", "wifi_enabled", "custom_filtering_enabled", "from_kpstore", "category_id", "display_order"},
                    "package_name=?",
                    new String[]{String.valueOf(pacakgeName)},
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                list.add(new KidsApplication(cursor));
            }
        } catch (Exception e) {
            Utility.logError("pacakgeName", "KidsApplication", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * The query has no ORDER BY, so SQLite decides which of several rows for the package comes
     * first. Returns null when no row matches.
     */
    public static KidsApplication getByPackageName(String pacakgeName, SQLiteDatabase database) {
        KidsApplication app = null;
        List<KidsApplication> list = getAllByPackageName(pacakgeName, database);
        if (!list.isEmpty()) {
            app = list.get(0);
        }
        return app;
    }

    /**
     * Only the first matching row is used; returns null when nothing matches or the query throws.
     */
    public static KidsApplication getByClassName(String className, SQLiteDatabase database) {
        KidsApplication application = null;
        Cursor cursor = null;
        try {
            cursor = database.query("KidsApplications",
                    new String[]{_ID, "name", "package_name", "class_name", "selected", "wifi_enabled", "custom_filtering_enabled", "from_kpstore", "category_id", "display_order"},
                    "class_name=?",
                    new String[]{String.valueOf(className)},
                    null,
                    null,
                    null);
            if (cursor.moveToNext()) {
                application = new KidsApplication(cursor);
            }
        } catch (Exception e) {
            Utility.logError("pacakgeName", "KidsApplication", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return application;
    }

    /**
     * insert uses this to decide between updating an existing row and adding a new one.
     */
    public static KidsApplication getByPackageAndClassName(String packageName, String className, SQLiteDatabase database) {
        KidsApplication application = null;
        Cursor cursor = null;
        try {
            cursor = database.query("KidsApplications",
                    new String[]{_ID, "name", "package_name", "class_name", "selected", "wifi_enabled", "custom_filtering_enabled", "from_kpstore", "category_id", "display_order"},
                    "package_name=? and class_name=?",
                    new String[]{String.valueOf(packageName), String.valueOf(className)},
                    null,
                    null,
                    null);
            if (cursor.moveToNext()) {
                application = new KidsApplication(cursor);
            }
        } catch (Exception e) {
            Utility.logError("pacakgeName", "KidsApplication", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return application;
    }

    /**
     * Selects the rows whose stored flag equals 1, which setupContentValues writes for true.
     */
    public static List<KidsApplication> getAllCustomFilteringEnabled(SQLiteDatabase database) {
        List<KidsApplication> list = new ArrayList<KidsApplication>();
        Cursor cursor = null;
        try {
            cursor = database.query("KidsApplications",
                    new String[]{_ID, "name", "package_name", "class_name", "selected", "wifi_enabled", "custom_filtering_enabled", "from_kpstore", "category_id", "display_order"},
                    "custom_filtering_enabled=1",
                    null,
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                list.add(new KidsApplication(cursor));
            }
        } catch (Exception e) {
            Utility.logError("getAllCustomFilteringEnabled", "KidsApplication", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * For example, userId "5" yields a query ending in "user_id=5)", ready to use as a table in a
     * FROM clause.
     */
    public static String getUserAppsQueryString(String userId) {
        final String query = userAppsQuery.replace("[USER_ID]", userId);
        return query;
    }

    /**
     * Equality depends only on title, class and package; id, category and flags are ignored, so a
     * fresh entry equals its stored copy.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof KidsApplication)) {
            return false;
        }

        KidsApplication t = (KidsApplication) other;
        return title.equals(t.title)
                && className.equals(t.className)
                && packageName.equals(t.packageName);
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * Returns 0 when no Category object has been attached; categoryId alone does not count.
     */
    public int getCategoryColorFilter() {
        return category != null ? category.getColorFilter() : 0;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    /**
     * Sets title as well, so equals and hashCode follow label changes.
     */
    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
        this.title = displayLabel;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * The cache is keyed by package name, so all activities of one package share a cached icon.
     * Returns null when neither the field nor the cache holds a drawable.
     */
    public Drawable getIcon() {
        if (icon != null) {
            return icon;
        }
        final AppIconAdapter.CachedIcon cachedIcon = AppIconAdapter.iconCache.get(getPackageName());
        return cachedIcon != null && cachedIcon.drawable != null ? cachedIcon.drawable : icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
        rowId = id;
    }

    /**
     * The intent is built only on the first call and then reused. addFlags ORs the bits, so
     * repeated calls leave the same flags. If an exception occurs, the cached field is returned as
     * it stands and stays cached.
     */
    public Intent getIntent(Context context) {
        try {
            if (launchIntent == null) {
                launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // On API level 32 and below the intent also gets CATEGORY_DEFAULT.
                if (Build.VERSION.SDK_INT <= 32) {
                    launchIntent.addCategory(Intent.CATEGORY_DEFAULT);
                }
                launchIntent.setComponent(new ComponentName(packageName, className));
            }
            // Task flags are skipped only when Utility.readProviderFlag is true and the package is a Dalnolor
            // one or Rattle.
            if (!Utility.readProviderFlag(context) || !(packageName.contains(dalnolorPackagePrefix) || packageName.equals(rattlePackageName)))
                launchIntent.addFlags(LAUCNHER_FLAGS);
            else {
                Utility.logVerbose("Dalnolor app", "KidsApplication");
            }
        } catch (Exception e) {
            Utility.logError("getIntent", "KidsApplication", e);
        }
        return launchIntent;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * A null title stores an empty displayLabel while title itself stays null.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (title != null)
            displayLabel = title.toString();
        else
            displayLabel = "";
    }

    /**
     * Combines title and class as 31 * hash(title) + hash(className). Package is left out, which
     * stays consistent with equals because equal objects still share both of these fields.
     */
    public int hashCode() {
        int result;
        result = (title != null ? title.hashCode() : 0);
        result = 31 * result + (className != null ? className.hashCode() : 0);
        return result;
    }

    /**
     * Upserts by package and class. When a matching row exists, it adopts that row's id, updates
     * it and returns the id. Otherwise it inserts with _ID only if id is above -1. The returned id
     * is -1 if SQLiteDatabase.insert fails.
     */
    public long insert(SQLiteDatabase database) {
        KidsApplication app = null;
        try {
            app = getByPackageAndClassName(getPackageName(), getClassName(), database);
            if (app != null) {
                this.id = app.id;
                update(database);
                return this.id;
            }
        } catch (Exception e) {
            Utility.logError("insert", "KidsApplication", e);
            // A non-null app means the row already exists, so a failed update returns the adopted
            // id instead of inserting a duplicate.
            if (app != null) {
                return this.id;
            }
        }
        // "name" is passed as the null-column hack for insert.
        this.id = database.insert("KidsApplications", "name", setupContentValues(2));
        return this.id;
    }

    public boolean isAlwaysStartAsNewTask() {
        return alwaysStartAsNewTask;
    }

    public void setAlwaysStartAsNewTask(boolean alwaysStartAsNewTask) {
        this.alwaysStartAsNewTask = alwaysStartAsNewTask;
    }

    /**
     * The user and database arguments are not read; availability is the selected flag alone.
     */
    public synchronized boolean isAvailableForUser(User user, SQLiteDatabase database) {
        return isSelected();
    }

    public boolean isCustomFilteringEnabled() {
        return isCustomFilteringEnabled;
    }

    public void setCustomFilteringEnabled(boolean isCustomFilteringEnabled) {
        this.isCustomFilteringEnabled = isCustomFilteringEnabled;
    }


    public boolean isFiltered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    /**
     * Resolves the exact package and class as a launcher activity. An empty result means the
     * activity is gone or is no longer a launcher entry.
     */
    public boolean isInstalled(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(getPackageName(), getClassName());
        List<ResolveInfo> result = pm.queryIntentActivities(intent, 0);
        return result != null && !result.isEmpty();
    }

    public boolean isInstalledFromKpStore() {
        return isInstalledFromKpStore;
    }

    public void setInstalledFromKpStore(boolean isInstalledFromKpStore) {
        this.isInstalledFromKpStore = isInstalledFromKpStore;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        if (!isSelected)
            displayOrder = 9999;
    }

    public boolean isWifiEnabled() {
        return isWifiEnabled;
    }

    public void setWifiEnabled(boolean isWifiEnabled) {
        this.isWifiEnabled = isWifiEnabled;
    }

    /**
     * Returns false when the package has no launcher activity or when it is unchanged. Otherwise
     * it switches className and drops the cached intent so getIntent rebuilds it. The change is
     * not saved here. update matches rows on package and the new class name, while updateById
     * matches the existing _id.
     */
    public boolean migrateToCurrentLauncherActivity(PackageManager packageManager) {
        final String currentLauncherClassName = resolveCurrentLauncherClassName(packageManager);
        if (currentLauncherClassName == null || currentLauncherClassName.equals(getClassName())) {
            return false;
        }
        setClassName(currentLauncherClassName);
        launchIntent = null;
        return true;
    }

    /**
     * If a package has several launcher activities, the first one resolved is chosen; returns null
     * on no match or error.
     */
    private String resolveCurrentLauncherClassName(PackageManager packageManager) {
        try {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(getPackageName());

            final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
            if (resolveInfos == null || resolveInfos.isEmpty()) {
                return null;
            }
            return resolveInfos.get(0).activityInfo.name;
        } catch (Exception e) {
            Utility.logError("resolveCurrentLauncherClassName", "KidsApplication", e);
            return null;
        }
    }

    /**
     * Replaces any cached intent. setFlags overwrites rather than adds. Only the Dalnolor prefix
     * is checked here, not Rattle.
     */
    public final void setActivity(final Context context, final ComponentName className, final int launchFlags) {
        this.packageName = className.getPackageName();
        this.className = className.getClassName();
        // Replaces any cached intent, so later getIntent calls reuse this one and only OR
        // LAUCNHER_FLAGS onto it.
        launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setComponent(className);
        if (!Utility.readProviderFlag(context) || !packageName.contains(dalnolorPackagePrefix)) {
            launchIntent.setFlags(launchFlags);
        }
    }

    /**
     * For example, label Paint with category 3 gives "[Paint : 3]".
     */
    public String toString() {
        return "[" + displayLabel + " : " + categoryId + "]";
    }

    /**
     * Matches rows on package and class name, not on id, and writes every column except _ID;
     * returns the number of rows changed.
     */
    public int update(SQLiteDatabase database) {
        return database.update("KidsApplications", setupContentValues(3), "package_name = ? AND class_name = ?", new String[]{getPackageName(), getClassName()});
    }

    /**
     * An id of -1 or less means no row id is known, so it falls back to the package and class
     * match.
     */
    public int updateById(SQLiteDatabase database) {
        if (getId() <= -1) {
            return update(database);
        }
        return database.update("KidsApplications", setupContentValues(3), _ID + " = ?", new String[]{String.valueOf(getId())});
    }

    /**
     * Removes every row with this package and class pair; returns the count deleted.
     */
    public int delete(SQLiteDatabase database) {
        return database.delete("KidsApplications", "package_name = ? AND class_name = ?", new String[]{getPackageName(), getClassName()});
    }

    /**
     * Operation 2, used for insert, falls through into 3, used for update, so an insert adds _ID
     * on top of every update column. Any other value returns an empty ContentValues. Booleans are
     * put as Boolean values and read back as integer 1.
     */
    public ContentValues setupContentValues(int operation) {
        ContentValues values = new ContentValues();
        switch (operation) {
            case 2:
                if (id > -1) {
                    values.put(BaseColumns._ID, this.getId());
                }
            case 3:
                values.put("name", this.getDisplayLabel());
                values.put("class_name", this.getClassName());
                values.put("package_name", this.getPackageName());
                values.put("category_id", this.getCategoryId());
                values.put("selected", this.isSelected());
                values.put("wifi_enabled", this.isWifiEnabled());
                values.put("custom_filtering_enabled", this.isCustomFilteringEnabled());
                values.put("from_kpstore", this.isInstalledFromKpStore());
                values.put("display_order", this.getDisplayOrder());

                break;
        }
        return values;
    }

    /**
     * Order matters here. setSelected(false) resets displayOrder to 9999, so display_order is read
     * afterwards to restore the stored value. setDisplayLabel also fills title, and setId also
     * fills rowId.
     */
    public void setValuesFromCursor(Cursor cursor) {
        setId(cursor.getLong(cursor.getColumnIndex(_ID)));
        setDisplayLabel(cursor.getString(cursor.getColumnIndex("name")));
        setClassName(cursor.getString(cursor.getColumnIndex("class_name")));
        setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
        setCategoryId(cursor.getLong(cursor.getColumnIndex("category_id")));
        setSelected(cursor.getInt(cursor.getColumnIndex("selected")) == 1);
        setWifiEnabled(cursor.getInt(cursor.getColumnIndex("wifi_enabled")) == 1);
        // custom_filtering_enabled is the only column allowed to be missing, and a missing column
        // reads as false; every other column must be present.
        int index = cursor.getColumnIndex("custom_filtering_enabled");
        setCustomFilteringEnabled(index != -1 && cursor.getInt(index) == 1);
        setInstalledFromKpStore(cursor.getInt(cursor.getColumnIndex("from_kpstore")) == 1);
        setDisplayOrder(cursor.getInt(cursor.getColumnIndex("display_order")));
    }

}
