/*
 * Holds a process-wide LRU cache of icon drawables for adapters of KidsApplication items, with the
 * budget and each entry's weight measured in kilobytes. The budget is an eighth of the maximum
 * heap, and sizeOf weighs bitmap icons by their real byte count and other drawables by pixel area.
 * The adapter's constructor is protected and passes no layout resource.
 */
package com.dalnolor.zentaza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ArrayAdapter;

import androidx.collection.LruCache;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.KidsApplication;

import java.util.HashMap;

public class AppIconAdapter extends ArrayAdapter<KidsApplication> {
    public static LruCache<String, CachedIcon> iconCache;

    static {
        // Maximum heap size available to the app, in kilobytes.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = memClass / 8;

        Utility.logVerbose("cacheSize " + cacheSize, "AppsAdapter");

        // Example: a 256 MB maximum heap gives memClass 262144 and a cache budget of 32768 KB;
        // entries are evicted least recently used first once their summed sizeOf values pass it.
        iconCache = new LruCache<String, CachedIcon>(cacheSize) {
            @Override
            protected int sizeOf(String key, CachedIcon icon) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                Drawable drawable = icon.drawable;
                int bitmapSize = 0;
                int size = 0;

                // A 96x96 ARGB_8888 bitmap is 36864 bytes, counted as 36 KB.
                if (drawable instanceof BitmapDrawable) {
                    Bitmap b = ((BitmapDrawable) drawable).getBitmap();

                    bitmapSize = b.getByteCount();
                } else {
                    // Current bounds win when set, otherwise the intrinsic size is used, and each
                    // pixel counts as one byte; a 100x100 drawable counts as 10000 / 1024 = 9.
                    int width = !drawable.getBounds().isEmpty() ? drawable.getBounds().width() : drawable
                            .getIntrinsicWidth();
                    int height = !drawable.getBounds().isEmpty() ? drawable.getBounds().height() : drawable
                            .getIntrinsicHeight();
                    bitmapSize = width * height;
                }

                // Integer division rounds down, so an entry under 1024 bytes weighs 0.
                size = bitmapSize / 1024;

                return size;
            }
        };
    }

    private static HashMap<KidsApplication, Object> iconMap = new HashMap<KidsApplication, Object>();

    protected AppIconAdapter(Context context) {
        super(context, 0);
    }

    /**
     * Non-static inner class, so creating one needs an enclosing AppIconAdapter instance.
     */
    public class CachedIcon {
        public Drawable drawable;
    }
}
