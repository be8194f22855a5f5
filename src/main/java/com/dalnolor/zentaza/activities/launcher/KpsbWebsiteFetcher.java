/*
 * Reads bookmark rows from a content provider URI and appends one BookmarkItem per row to a list
 * the caller supplies.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.insets.BookmarkItem;

import java.util.ArrayList;

class KpsbWebsiteFetcher {
    private Context context;

    private String TAG = "AppLaunchesFetcher";

    private final Uri bookmarksUri;

    KpsbWebsiteFetcher(@NonNull Context context) {
        this.context = context;
        bookmarksUri = Uri.parse("content://com.dalnolor.kidsafebrowser.providers.SafeBrowserHomeGridProvider/bookmarks");
    }

    /**
     * Appends to websitesList without clearing it and returns the same list. A null cursor leaves
     * the list unchanged, and an empty cursor adds nothing.
     */
    public ArrayList<BookmarkItem> fetchBookmarks(ArrayList<BookmarkItem> websitesList) {
        Cursor cursor = context.getContentResolver().query(bookmarksUri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Any value above 0 in is_folder marks the row as a folder.
                    boolean isFolder = cursor.getInt(cursor.getColumnIndex("is_folder")) > 0;
                    websitesList.add(new BookmarkItem(
                            cursor.getString(cursor.getColumnIndex("title")),
                            cursor.getString(cursor.getColumnIndex("url")),
                            cursor.getBlob(cursor.getColumnIndex("thumbnail")),
                            cursor.getBlob(cursor.getColumnIndex("favicon")),
                            isFolder));
                } while (cursor.moveToNext());
            }
            // Closed after the loop, and only when the query returned a cursor.
            cursor.close();
        }
        return websitesList;
    }
}
