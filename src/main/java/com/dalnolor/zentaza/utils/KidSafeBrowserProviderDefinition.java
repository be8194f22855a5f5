/*
 * Collects the content URIs of five tables (rating, keyword, category, whitelist and blacklist)
 * served by one content provider authority. Each nested interface extends BaseColumns, so it also
 * exposes the standard _ID and _COUNT column names for queries against its URI.
 */
package com.dalnolor.zentaza.utils;

import android.net.Uri;
import android.provider.BaseColumns;

public interface KidSafeBrowserProviderDefinition {


    /**
     * Clients pass CONTENT_URI to a ContentResolver; each URI differs only in its final path
     * segment.
     */
    interface Rating extends BaseColumns {
        Uri CONTENT_URI = Uri.parse("content://com.dalnolor.kidsafebrowser.kidsafebrowserprovider/rating");
    }

    interface Keyword extends BaseColumns {
        Uri CONTENT_URI = Uri.parse("content://com.dalnolor.kidsafebrowser.kidsafebrowserprovider/keyword");
    }

    interface Category extends BaseColumns {
        Uri CONTENT_URI = Uri.parse("content://com.dalnolor.kidsafebrowser.kidsafebrowserprovider/category");
    }

    interface Whitelist extends BaseColumns {
        Uri CONTENT_URI = Uri.parse("content://com.dalnolor.kidsafebrowser.kidsafebrowserprovider/whitelist");
    }

    interface Blacklist extends BaseColumns {
        Uri CONTENT_URI = Uri.parse("content://com.dalnolor.kidsafebrowser.kidsafebrowserprovider/blacklist");
    }




}
