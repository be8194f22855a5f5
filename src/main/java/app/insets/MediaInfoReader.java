/*
 * Reads video records from a content provider and turns each row into a MediaInfo object.
 * getVideos runs one query on the video URI with no projection, filter or sort, so it reads every
 * column and row the provider returns, in the provider's order.
 */
package app.insets;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalnolor.zentaza.firebase.model.MediaInfo;

import java.util.ArrayList;

public class MediaInfoReader {

    private Context context;
    private Uri videoUri;
    private Uri recentUri;

    public MediaInfoReader(Context context) {
        this.context = context;
        videoUri = Uri.parse("content://com.dalnolor.kidsvideoplayer" +
                ".kidsvideoplayerprovider/video");
        recentUri = Uri.parse("content://com.dalnolor.kidsvideoplayer" +
                ".kidsvideoplayerprovider/recent");
    }

    public ArrayList<MediaInfo> getVideos() {
        ArrayList<MediaInfo> videos = new ArrayList<>();
        // A null cursor gives an empty list rather than an error.
        Cursor cursor = context.getContentResolver().query(videoUri, null,
                null, null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each field is looked up by column name, so the provider's column order does not
                // matter, but each named column must be present.
                MediaInfo mediaInfo = new MediaInfo(
                        cursor.getInt(cursor.getColumnIndex("media_id")),
                        cursor.getString(cursor.getColumnIndex("path")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getFloat(cursor.getColumnIndex("media_size")),
                        cursor.getLong(cursor.getColumnIndex("duration")),
                        cursor.getLong(cursor.getColumnIndex("date_modified")),
                        cursor.getInt(cursor.getColumnIndex("media_type")),
                        cursor.getString(cursor.getColumnIndex("thumbnail_url")),
                        cursor.getLong(cursor.getColumnIndex("categoryId")),
                        cursor.getString(cursor.getColumnIndex("playlistId")));

                videos.add(mediaInfo);
            }
            // The cursor is closed only after every row has been read.
            cursor.close();
        }
        return videos;
    }
}
