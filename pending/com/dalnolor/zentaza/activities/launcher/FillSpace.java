/*
 * A Glide bitmap transformation that scales a bitmap to fill the requested output size through
 * BitmapUtils.scaleToFill.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dalnolor.zentaza.utils.BitmapUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

class FillSpace extends BitmapTransformation {
    /**
     * UTF-8 bytes of a fixed key string, fed to the digest so cached results of this
     * transformation share one key.
     */
    private static final byte[] transformationId =
            "com.dalnolor.zentaza.transformations.FillSpace".getBytes(Charset.forName("UTF-8"));

    @Override
    public Bitmap a(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // When the input already matches the output size, it is returned as is and no scaling is
        // done; the pool is not used in either case.
        if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight) {
            return toTransform;
        }
        return BitmapUtils.scaleToFill(toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        // All FillSpace instances compare equal, so Glide treats any two of them as the same
        // transformation.
        return o instanceof FillSpace;
    }

    @Override
    public int hashCode() {
        // Hashes the same string as transformationId, keeping hashCode consistent with equals for
        // every instance.
        return "com.dalnolor.zentaza.transformations.FillSpace".hashCode();
    }

    @Override
    public void a(MessageDigest messageDigest) {
        messageDigest.update(transformationId);
    }
}
