/*
 * Resizes bitmaps to a target size and decodes downsampled images from files. scaleBitmap takes
 * the source area from calculateCropRect and the output area from calculateFitRect, then draws one
 * into the other on a new bitmap. CROP keeps the full target size and cuts the source to the
 * target's aspect ratio; FIT keeps the whole source and shrinks one output side.
 */
package com.dalnolor.zentaza.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapUtils {
    /**
     * Under FIT the relatively wider side is pinned to the target: a 400x200 source into 100x100
     * has aspect 2 > 1, giving Rect(0,0,100,50). Any other logic returns the full target
     * rectangle.
     */
    public static Rect calculateFitRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic logic) {
        if (logic == ScalingLogic.FIT) {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;

            if (srcAspect > dstAspect) {
                return new Rect(0, 0, dstWidth, (int) ((float) dstWidth / srcAspect));
            } else {
                return new Rect(0, 0, (int) ((float) dstHeight * srcAspect), dstHeight);
            }
        } else {
            return new Rect(0, 0, dstWidth, dstHeight);
        }
    }

    public static Rect calculateCropRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                         ScalingLogic logic) {
        // Under CROP a centered window with the target's aspect ratio is cut from the source:
        // 400x200 into 100x100 gives width 200*1=200 and left (400-200)/2=100, so
        // Rect(100,0,300,200). Any other logic takes the whole source.
        if (logic == ScalingLogic.CROP) {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;

            if (srcAspect > dstAspect) {
                int srcRectWidth = (int) ((float) srcHeight * dstAspect);
                int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
            } else {
                int srcRectHeight = (int) ((float) srcWidth / dstAspect);
                int scrRectTop = (srcHeight - srcRectHeight) / 2;
                return new Rect(0, scrRectTop, srcWidth, scrRectTop + srcRectHeight);
            }
        } else {
            return new Rect(0, 0, srcWidth, srcHeight);
        }
    }

    public static Bitmap scaleBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
                                     ScalingLogic scalingLogic) {
        Rect srcRect = calculateCropRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth,
                dstHeight, scalingLogic);
        Rect dstRect = calculateFitRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth,
                dstHeight, scalingLogic);
        // The output takes the destination rectangle's size, so under FIT it can be smaller than
        // requested, e.g. 100x50 in the example above.
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        // FILTER_BITMAP_FLAG turns on bilinear filtering so scaled pixels are smoothed.
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    public static Bitmap cropBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight) {
        return scaleBitmap(unscaledBitmap, dstWidth, dstHeight, ScalingLogic.CROP);
    }

    /**
     * Decodes the image file at path, halving its sides while both stay at least reqWidth x
     * reqHeight. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // E.g. a 4000x3000 file with request 1000x700: 2000x1500 and 1000x750 both fit, so the
        // sample grows to 4. At 500x375 the width no longer fits and the loop stops. A request
        // side of zero or less skips the loop and decodes at full size.
        while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (options.inSampleSize * 2) >= reqWidth
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public enum ScalingLogic {
        CROP, FIT
    }
}
