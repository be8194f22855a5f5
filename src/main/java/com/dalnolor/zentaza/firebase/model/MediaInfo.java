/*
 * Serializable record for one media item, or a folder when isFolder is set. The constructor fills
 * the identity, path, title, size, duration, modification time, type, thumbnail, category and
 * playlist fields, and callers assign the rest directly.
 */
package com.dalnolor.zentaza.firebase.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class MediaInfo implements Serializable {
    /**
     * A fixed serialVersionUID lets streams written earlier still deserialize after compatible
     * field changes.
     */
    private static final long serialVersionUID = 4190739389995041716L;
    public int id;
    public String path;
    public String title;
    public float mediaSize;
    public long duration;
    public long dateModified;
    public String thumbnail_url;
    /**
     * The constructor sets only thumbnail_url, so this field stays null until it is assigned
     * directly.
     */
    public String thumbnailUrl;
    public int mediaType;
    public long categoryId;
    public Drawable icon;
    public String className;
    public Intent intent;
    public boolean isSelected;
    public String playlistId;
    public boolean isFolder = false;

    public MediaInfo(int id, String path, String title, float mediaSize,
                     long duration, long dateModified, int mediaType,
                     String thumbnail_url, long categoryId, String playlistId) {
        this.id = id;
        this.path = path;
        this.title = title;
        this.mediaSize = mediaSize;
        this.duration = duration;
        this.dateModified = dateModified;
        this.thumbnail_url = thumbnail_url;
        this.mediaType = mediaType;
        this.categoryId = categoryId;
        this.playlistId = playlistId;
    }

}
