/*
 * Holds content URIs for the category and video tables of a content provider, each in a nested
 * interface that also inherits the BaseColumns _ID and _COUNT names.
 */
package com.dalnolor.zentaza.utils;

import android.net.Uri;
import android.provider.BaseColumns;

public interface KidsVideoPlayerProviderDefinition {


    interface Categories extends BaseColumns {
        Uri CONTENT_URI = Uri.parse("content://com.dalnolor.kidsvideoplayer.kidsvideoplayerprovider/category");
    }

    interface Videos extends BaseColumns {
        Uri CONTENT_URI = Uri.parse("content://com.dalnolor.kidsvideoplayer.kidsvideoplayerprovider/video");
    }





}
