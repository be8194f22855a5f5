/*
 * Exposes the Categories table: query returns _id and name rows copied into a MatrixCursor, insert
 * adds a category by name unless one already exists, and delete removes the category named in
 * selection. Each call takes the database from the launcher held by GlobalDataHolder and returns
 * null or 0 when there is none. After delete and after every query the launcher's
 * loadCategories(null) is called, and a newly inserted category is also passed to its addCategory.
 * Exceptions are logged rather than thrown.
 */
package com.dalnolor.zentaza.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.Category;

import java.util.HashMap;
import java.util.Map;

/**
 * Provider that provides access to the category data
 */
public class CategoryDataProvider extends ContentProvider {
    public static final Uri contentUri = Uri.parse("content://com.dalnolor.zentaza.providers.CategoryDataProvider");
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * The addCategory path is registered with the GET_ALL_CATEGORIES code, so a query on it lists
     * all categories; delete and insert do not consult the matcher, so any URI reaches them.
     */
    private static final int GET_ALL_CATEGORIES = 1;
    private static final int REMOVE_CATEGORY = 2;

    private Context context;

    static {
        uriMatcher.addURI("com.dalnolor.zentaza.providers.CategoryDataProvider", "getAllCategories", GET_ALL_CATEGORIES);
        uriMatcher.addURI("com.dalnolor.zentaza.providers.CategoryDataProvider", "addCategory", GET_ALL_CATEGORIES);
        uriMatcher.addURI("com.dalnolor.zentaza.providers.CategoryDataProvider", "removeCategory", REMOVE_CATEGORY);
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        KidsLauncher kl = null;
        int deleted = 0;
        try {
            kl = GlobalDataHolder.getInstance(getContext()).getLauncher();
            if (kl == null) return 0;
            SQLiteDatabase db = kl.getDatabase();
            // selection carries the category name, not an SQL clause; when no category with that
            // name is found nothing is deleted and 0 is returned.
            Category category = Category.getByCategoryName(selection, db);
            if (category != null) {
                deleted = category.delete(db);
            }
        } catch (Exception e) {
            Utility.logError("query", "CategoryDataProvider", e);
        }
        // The reload runs even after a failed delete, and its own exceptions are ignored.
        if (kl != null) {
            try {
                kl.loadCategories(null);
            } catch (Exception e) {
            }
        }
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        KidsLauncher kl = null;
        try {
            if (uri != null) {
                Utility.logVerbose(uri.toString(), "CategoryDataProvider");
            }

            kl = GlobalDataHolder.getInstance(getContext()).getLauncher();
            if (kl == null) return null;

            String name = values.getAsString("name");
            SQLiteDatabase db = kl.getDatabase();
            // Looking up by name first means inserting an existing name returns that category's id
            // instead of adding a duplicate row.
            Category category = Category.getByCategoryName(name, db);
            if (category == null) {
                // New categories start with id -1 and a default icon before being stored.
                category = new Category(-1L, 0, name, true);
                category.setIconResourceIndex(R.drawable.emo_im_angel);
                category.insert(db);
                // Only newly created categories are passed to the launcher.
                kl.addCategory(category);
            }
            // The result is the id as bare text, such as "7", not a URI under contentUri.
            return Uri.parse(String.valueOf(category.getId()));

        } catch (Exception e) {
            Utility.logError("query", "CategoryDataProvider", e);
        } finally {
            if (kl != null) {
                kl.closeDatabase();
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        context = getContext();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        MatrixCursor categoryCursor = null;
        KidsLauncher kl = null;
        try {
            final String[] columnNames = {"_id", "name"};
            if (uri != null) {
                Utility.logVerbose(uri.toString(), "CategoryDataProvider");
            }

            // Without a launcher categoryCursor stays null and null is returned.
            kl = GlobalDataHolder.getInstance(getContext()).getLauncher();
            if (kl != null) {
                switch (uriMatcher.match(uri)) {
                    case GET_ALL_CATEGORIES:
                        final SQLiteDatabase db = kl.getDatabase();
                        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                        // Mapping only _id and name makes the builder reject projections that name
                        // other columns; a null projection selects exactly these two.
                        final Map<String, String> columnMap = new HashMap<String, String>();

                        qb.setStrict(true);

                        qb.setTables("Categories");
                        columnMap.put("_id", "_id");
                        columnMap.put("name", "name");
                        qb.setProjectionMap(columnMap);
                        // Unlike delete, selection here is an SQL clause applied with
                        // selectionArgs.
                        cursor = qb.query(db,
                                projection,
                                selection, selectionArgs,
                                null, null, sortOrder);

                        if (cursor != null) {
                            if (categoryCursor != null) {
                                categoryCursor.close();
                            }
                            // Rows are copied so the returned cursor stays readable after the
                            // database cursor is closed in the finally block.
                            categoryCursor = new MatrixCursor(columnNames);
                            while (cursor.moveToNext()) {
                                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                                String name = cursor.getString(cursor.getColumnIndex("name"));
                                categoryCursor.addRow(new Object[]{id, name});
                            }
                        }
                        break;
                    default:
                        categoryCursor = null;
                        break;
                }
            }
        } catch (Exception e) {
            Utility.logError("query", "CategoryDataProvider", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (kl != null) {
                try {
                    // The reload runs after every query, including failed or unmatched ones.
                    kl.loadCategories(null);
                } catch (Exception e) {

                }
            }
        }
        return categoryCursor;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Updates are not supported and report 0 rows changed.
        return 0;
    }
}
