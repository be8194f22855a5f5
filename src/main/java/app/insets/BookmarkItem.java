package app.insets;

/**
 * One entry of the browser's home grid (a bookmark or a folder), as its provider returns it.
 */
public class BookmarkItem {
    public final String title;
    public final String url;
    public final byte[] thumbnail;
    /** The favicon bytes; null when the provider has none. */
    public final byte[] icon;
    public final boolean isFolder;

    public BookmarkItem(String title, String url, byte[] thumbnail, byte[] icon, boolean isFolder) {
        this.title = title;
        this.url = url;
        this.thumbnail = thumbnail;
        this.icon = icon;
        this.isFolder = isFolder;
    }
}
