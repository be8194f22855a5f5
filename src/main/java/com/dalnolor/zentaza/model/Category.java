/*
 * Represents a row of the Categories table together with an in-memory list of KidsApplication
 * objects that none of the stored columns hold. The static lookups query by name or by _id and
 * build the object from the first row through setValuesFromCursor, while insert, update and delete
 * write through setupContentValues and match rows by the current id. The stored icon index is
 * checked against KidsLauncher.emojiIcons. An out-of-range value is swapped for a random valid one
 * when read, and updateCorruptedIconResource saves that swap.
 */
package com.dalnolor.zentaza.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import sectioned.SectionedListItem;

public class Category implements Serializable, SectionedListItem {

    private static final long serialVersionUID = 3460056963369405494L;
    private long id;
    private String name;
    private int colorFilter;
    private int iconResource;
    /**
     * Can be null after a failed cursor read; getKidsApplications creates an empty list on demand.
     */
    private List<KidsApplication> kidsApplications;
    private boolean editable;
    public int firstPosition;
    public int sectionedPosition;

    /**
     * A colorFilter of 0 or -1 is later reported as the fallback value from getColorFilter.
     */
    public Category(long id, int colorFilter, String name, boolean editable) {
        this.id = id;
        this.colorFilter = colorFilter;
        this.name = name;
        this.editable = editable;
        kidsApplications = new ArrayList<>();
    }

    public Category(Cursor cursor) {
        setValuesFromCursor(cursor);
    }

    /**
     * Returns a Category built from the first row whose name matches, or null when none match or
     * the query throws, after logging the error. The cursor is closed in every case.
     */
    public static Category getByCategoryName(String name, SQLiteDatabase db) {
        Cursor cursor = null;

        Category category = null;

        try {
            String[] projection = {"_id", "name", "color_filter", "category_icon", "editable"};
            cursor = db.query("Categories",  // The table to query
                    projection,            // The array of columns to return (pass null to get all)
                    "name=?",                               // The columns for the WHERE clause
                    new String[]{String.valueOf(name)},      // The values for the WHERE clause
                    null,                            // don't group the rows
                    null,                             // don't filter by row groups
                    null                               // The sort order
            );
            if (cursor.moveToNext()) {
                category = new Category(cursor);
            }

        } catch (Exception e) {
            Utility.logError("getByCategoryName", "Category", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return category;
    }

    /**
     * Performs the same lookup keyed on _id, also returning null when nothing matches or an error
     * occurs.
     */
    public static Category getByCategoryById(long id, SQLiteDatabase db) {
        Cursor cursor = null;

        Category category = null;

        try {
            String[] projection = {"_id", "name", "color_filter", "category_icon", "editable"};
            cursor = db.query("Categories",  // The table to query
                    projection,            // The array of columns to return (pass null to get all)
                    "_id=?",                               // The columns for the WHERE clause
                    new String[]{String.valueOf(id)},      // The values for the WHERE clause
                    null,                            // don't group the rows
                    null,                             // don't filter by row groups
                    null                               // The sort order
            );
            if (cursor.moveToNext()) {
                category = new Category(cursor);
            }

        } catch (Exception e) {
            Utility.logError("getByCategoryName", "Category", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return category;
    }

    public int size() {
        return this.getKidsApplications().size();
    }

    /**
     * Replaces the contents instead of appending. Passing the list that getKidsApplications
     * returns empties it, because clear runs before the copy.
     */
    public void addAll(List<KidsApplication> kidsApplications) {
        this.getKidsApplications().clear();
        this.getKidsApplications().addAll(kidsApplications);
    }

    public void addApp(KidsApplication kidsApplications) {
        this.getKidsApplications().add(kidsApplications);
    }

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Treats 0 and -1 as unset and returns a fixed fallback, while a stored 5 comes back as 5.
     * setupContentValues writes through this getter, so saving stores the fallback in place of 0
     * or -1.
     */
    public int getColorFilter() {
        if (colorFilter == 0 || colorFilter == -1)
            return -16726275;
        return colorFilter;
    }

    public void setColorFilter(int colorFilter) {
        this.colorFilter = colorFilter;
    }

    /**
     * Indexes emojiIcons with no range check, so the stored index must already be valid, as
     * getIconResource or updateCorruptedIconResource ensure.
     */
    public int getIconDrawableResource() {
        return KidsLauncher.emojiIcons[iconResource];
    }

    /**
     * Returns the stored index when emojiIcons accepts it, so values from 0 to length - 1 pass
     * through. A negative or larger index is replaced, and later calls return that replacement
     * because it now sits in the field.
     */
    public int getIconResource() {
        try {
            // the lookup throws when the stored index is out of range
            int icon = KidsLauncher.emojiIcons[iconResource];
            return iconResource;
        } catch (Exception e) {
            // Picks a replacement from 0 to length - 1 and keeps it in memory only. For example,
            // with 10 icons the result is 0..9.
            iconResource = new Random().nextInt(KidsLauncher.emojiIcons.length);
            return iconResource;
        }
    }

    public void setIconResourceIndex(int iconResourceIndex) {
        this.iconResource = iconResourceIndex;
    }

    public List<KidsApplication> getKidsApplications() {
        if (kidsApplications == null) {
            this.kidsApplications = new ArrayList<KidsApplication>();
        }
        return kidsApplications;
    }

    public void setKidsApplications(List<KidsApplication> kidsApplications) {
        this.kidsApplications = kidsApplications;
    }

    /**
     * Stores the row id returned by SQLiteDatabase.insert, or -1 on failure, as this category's
     * id.
     */
    public long insert(@NonNull final SQLiteDatabase db) {
        this.id = db.insert("Categories", "name", setupContentValues(2));
        return id;
    }

    /**
     * Reads each column by name, so the cursor must contain _id, name, color_filter, category_icon
     * and editable, as the projections above do. Any exception is logged and stops the read,
     * keeping the values set so far. editable becomes true only for a stored 1.
     */
    public void setValuesFromCursor(Cursor cursor) {
        try {
            final long longCursorIndex = cursor.getLong(cursor.getColumnIndex("_id"));
            this.setId(longCursorIndex);

            final int nameCursorIndex = cursor.getColumnIndex("name");
            final String nameString = cursor.getString(nameCursorIndex);
            this.setName(nameString);

            final int colorFilterCursorIndex = cursor.getColumnIndex("color_filter");
            final int intColor = cursor.getInt(colorFilterCursorIndex);
            this.setColorFilter(intColor);

            final int iconResourceCursorIndex = cursor.getColumnIndex("category_icon");
            final int iconResource = cursor.getInt(iconResourceCursorIndex);
            this.setIconResourceIndex(iconResource);

            final int editableCursorIndex = cursor.getColumnIndex("editable");
            final int intEditable = cursor.getInt(editableCursorIndex);
            this.setEditable(intEditable == 1);

            // Starts with an empty app list, discarding any apps held before the read.
            this.kidsApplications = new ArrayList<>();
        } catch (Exception e) {
            Utility.logError("setValuesFromCursor", "Category", e);
        }
    }

    public int update(@NonNull final SQLiteDatabase db) {
        return db.update("Categories",
                setupContentValues(3),
                BaseColumns._ID + " =?",
                new String[]{String.valueOf(getId())});
    }

    public int delete(@NonNull final SQLiteDatabase db) {
        return db.delete("Categories", BaseColumns._ID + " =?", new String[]{String.valueOf(getId())});
    }

    /**
     * Action 2 gives insert values, including _ID only when the id is not -1, and action 3 gives
     * update values without it; any other action yields nothing. The icon and color come from
     * their getters, so an invalid icon index or a 0 or -1 color is saved as its replacement.
     */
    public ContentValues setupContentValues(final int action) {

        final ContentValues contentValues = new ContentValues();
        switch (action) {
            case 2:
                // insert: also write the id, then fall through to the shared columns
                if (this.getId() != -1) {
                    contentValues.put(BaseColumns._ID, this.getId());
                }
            case 3:
                contentValues.put("name", this.getName());
                contentValues.put("color_filter", this.getColorFilter());
                contentValues.put("category_icon", this.getIconResource());
                contentValues.put("editable", this.isEditable() ? 1 : 0);
                break;
            default:
                break;
        }
        return contentValues;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Two categories are equal when their ids match, whatever their names or apps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Category category = (Category) o;

        return id == category.id;
    }

    @Override
    public int hashCode() {
        // Consistent with equals; id 3 gives 31 + 3 = 34.
        return 31 + (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The left operand is read before getIconResource runs. An out-of-range index is therefore
     * compared against its new random replacement, differs, and the replacement is written to the
     * database. A valid index compares equal, and nothing is written.
     */
    public void updateCorruptedIconResource(SQLiteDatabase db) {
        if (iconResource != getIconResource()) {
            iconResource = getIconResource();
            update(db);
        }
    }
}
