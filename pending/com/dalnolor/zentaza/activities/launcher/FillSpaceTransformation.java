/*
 * Glide bitmap transformation that crops an image to the requested output size, returning it
 * unchanged when it already matches. Every instance counts as equal and shares one fixed disk
 * cache key, so cached results are reused across instances.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dalnolor.zentaza.utils.BitmapUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

class FillSpaceTransformation extends BitmapTransformation {

    private static final byte[] ID_BYTES = "com.dalnolor.zentaza.transformations.FillSpace".getBytes(Charset.forName("UTF-8"));

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key depends only on the fixed id bytes, so any output size or source feeds identical
        // bytes here.
        messageDigest.update(ID_BYTES);
    }

    @Override
    public Bitmap transform(BitmapPool pool,
                    Bitmap toTransform, int outWidth, int outHeight) {

        if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight) {
            // If this is the exact size do nothing
            return toTransform;
        }

        return BitmapUtils.cropBitmap(toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FillSpaceTransformation;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps equal instances hashing alike.
        return -58656578;
    }
}
