package app.storage;

import android.net.Uri;
import android.text.TextUtils;

import app.di2.Preconditions;

public class StoragePaths {

    /**
     * Drops leading, trailing and repeated slashes: "/a//b/" becomes "a/b" and "/" becomes "". A
     * path with none of these is returned unchanged. Null or empty gives "".
     */
    public static String normalizePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        if (path.startsWith("/") || path.endsWith("/") || path.contains("//")) {
            StringBuilder b = new StringBuilder();
            // Limit -1 keeps trailing empty parts, which the isEmpty check then skips.
            for (String part : path.split("/", -1)) {
                if (!TextUtils.isEmpty(part)) {
                    if (b.length() > 0) {
                        b.append("/").append(part);
                    } else {
                        b.append(part);
                    }
                }
            }
            return b.toString();
        } else {
            return path;
        }
    }

    /**
     * Encode a string so it can be used in storage paths; slashes are kept.
     *
     * @param path a string name to escape.
     * @return a name as it would appear in a Uri path.
     */
    public static String encodePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Uri.encode also escapes "/" as %2F; undoing only that keeps the hierarchy, so "a b/c"
        // becomes "a%20b/c".
        return unescapeSlashes(Uri.encode(path));
    }

    /**
     * Unescape / characters if they are escaped by Uri.encode.
     *
     * @param path a path that has had Uri.encode called on it anywhere in the string.
     * @return the value with any instances of %2F replaced with a normal slash
     */
    public static String unescapeSlashes(String path) {
        // A null path throws NullPointerException.
        Preconditions.requireInstance(path);
        return path.replace("%2F", "/");
    }
}
