/*
 * Content URI for rating rows, plus the _ID and _COUNT names from BaseColumns.
 */
package app.insets;

import android.net.Uri;
import android.provider.BaseColumns;

public interface RatingContract extends BaseColumns {
    Uri CONTENT_URI = Uri.parse(
            "content://com.dalnolor.kidsafebrowser.kidsafebrowserprovider/rating");
}
