/*
 * An LRU cache of app icon wrappers, sized in kilobytes of pixel data, whose capacity is one
 * eighth of the maximum heap so icons are evicted before they crowd out the app.
 */
package com.dalnolor.zentaza.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.collection.LruCache;

class AppsRecyclerCategorizedAdapter$1 extends LruCache<String, AppsRecyclerCategorizedAdapter.AppDrawable> {
    @Override
    protected int sizeOf(String key, AppsRecyclerCategorizedAdapter.AppDrawable drawable) {
        int bitmapSize = 0;
        // A bitmap icon is weighed by its real byte count; for example, a 96x96 ARGB bitmap of
        // 36864 bytes counts as 36.
        if (drawable.drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable.drawable).getBitmap();
            bitmapSize = bitmap.getByteCount() / 1024;
        } else {
            // Other drawables use their bounds if set, or else their intrinsic size, at 4 bytes
            // per pixel; for example, 48x48 gives 9216 / 1024 = 9.
            int w = (drawable.drawable.getBounds().isEmpty() ? drawable.drawable.getIntrinsicWidth() : drawable.drawable.getBounds().width());
            int h = (drawable.drawable.getBounds().isEmpty() ? drawable.drawable.getIntrinsicHeight() : drawable.drawable.getBounds().height());
            bitmapSize = (w * h * 4) / 1024;
        }
        return bitmapSize;
    }

    protected AppsRecyclerCategorizedAdapter$1() {
        // One eighth of the maximum heap, in kilobytes as sizeOf counts them.
        super((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);
    }
}
