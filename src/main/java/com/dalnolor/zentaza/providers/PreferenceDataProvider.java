/*
 * Exposes app preferences: query loads them through Preference2 and returns one row per preference
 * with key, value, label and type, while update saves a single preference built from
 * ContentValues. insert and delete do nothing. Query only produces a cursor when GlobalDataHolder
 * has a launcher; otherwise, on an unmatched URI, or after an exception it returns null.
 */
package com.dalnolor.zentaza.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.insets.Preference2;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.Utility;

/**
 * Provider that provides access to the configuration data
 */
public class PreferenceDataProvider extends ContentProvider {

    public static final Uri contentUri = Uri.parse("content://com.dalnolor.zentaza.providers.PreferenceDataProvider");
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int GET_ALL_PREFERENCES = 1;

    private Context context;

    static {
        uriMatcher.addURI("com.dalnolor.zentaza.providers.PreferenceDataProvider", "getAllPreferences", GET_ALL_PREFERENCES);
        // The savePreference path uses the same code, so a query on it lists all preferences;
        // update does not consult the matcher, so any URI saves.
        uriMatcher.addURI("com.dalnolor.zentaza.providers.PreferenceDataProvider", "savePreference", GET_ALL_PREFERENCES);
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        context = getContext();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor preferenceCursor = null;
        try {
            if (uri != null) {
                Utility.logVerbose(uri.toString(), "PreferenceDataProvider");
            }

            // The launcher is only checked for presence here; with none the method returns null.
            if (GlobalDataHolder.getInstance(getContext()).getLauncher() != null) {

                final String[] columnNames = {"key", "value", "label", "type"};

                switch (uriMatcher.match(uri)) {
                    case GET_ALL_PREFERENCES:
                        if (preferenceCursor != null) {
                            preferenceCursor.close();
                        }

                        preferenceCursor = new MatrixCursor(columnNames);

                        // The array is read from the static Preference2.preferences field right
                        // after this load, so the load must come first.
                        Preference2.loadPreferences(getContext());
                        Preference2[] preferences = Preference2.preferences;
                        // A null or empty array leaves a cursor with the four columns and no rows.
                        if (preferences != null && preferences.length > 0) {
                            for (int i = 0; i < preferences.length; i++) {

                                preferenceCursor.addRow(new Object[]{preferences[i].getKey(),
                                        preferences[i].getValue(), preferences[i].getLabel(),
                                        preferences[i].getType()});
                            }
                        }
                        break;
                    default:
                        preferenceCursor = null;
                        break;
                }
            }
        } catch (Exception e) {
            Utility.logError("query", "PreferenceDataProvider", e);
        }
        return preferenceCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        try {
            if (uri != null) {
                Utility.logVerbose(uri.toString(), "PreferenceDataProvider");
            }
            // Missing keys read as null and are passed into the Preference2 unchanged.
            String key = values.getAsString("key");
            String value = values.getAsString("value");
            String type = values.getAsString("type");
            Preference2 preference = new Preference2(key, value, type, null);

            // A save failure is logged by this inner catch, and the method still returns 0.
            try {
                Utility.savePreference(getContext(), preference);
            } catch (Exception e) {
                Utility.logError("Error adding user", "PreferenceDataProvider", e);
            }
        } catch (Exception e) {
            Utility.logError("query", "PreferenceDataProvider", e);
        }

        // 0 is returned whether or not the save succeeded, so the count tells the caller nothing.
        return 0;
    }
}
