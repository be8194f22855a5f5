/*
 * Reads every bookmark row from a content provider into the caller's list. The list is cleared
 * first and the same object is returned, so the caller's reference holds the results.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.insets.BookmarkItem;

import java.util.ArrayList;

class BookmarkFetcher {

    private Context context;
    private String tag = "AppLaunchesFetcher";

    BookmarkFetcher(Context c) {
        this.context = c;
    }

    /**
     * If the query returns a null cursor, the list comes back empty.
     */
    public ArrayList<BookmarkItem> fetchBookmarks(ArrayList<BookmarkItem> items) {
        Uri uri = android.net.Uri.parse("content://com.dalnolor.kidsafebrowser.providers.SafeBrowserHomeGridProvider/bookmarks");
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(uri, null, null, null, null);
        items.clear();
        if (c != null) {
            // Move to the first row.
            if (c.moveToFirst()) {

                // Reads the current row, then advances, and stops when moveToNext fails; the
                // cursor is closed after the last row.
                while (true) {

                    // Any positive is_folder value counts as a folder.
                    boolean isFolder = c.getInt(c.getColumnIndex("is_folder")) > 0;
                    BookmarkItem data = new BookmarkItem(c.getString(c.getColumnIndex("title")),
                            c.getString(c.getColumnIndex("url")), c.getBlob(c.getColumnIndex("thumbnail")), c.getBlob(c.getColumnIndex("favicon")), isFolder);
                    items.add(data);
                    if (!c.moveToNext())
                        break;
                }
            }
            c.close();
        }
        return items;
    }


}
