/*
 * Clips drawing to a rounded rectangle the size of the view, so the image drawn by the parent
 * class gets rounded corners.
 */
package com.dalnolor.zentaza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CustomRoundedImage extends PendingImageView {

    /**
     * Static, so one radius is shared by every instance, and a change shows up in each view at its
     * next draw.
     */
    public static float cornerRadius = 24.0f;

    public CustomRoundedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        RectF rect = new RectF(0f, 0f, getWidth(), getHeight());

        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip must be set before super.onDraw, because only drawing done after it is cut to
        // the rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

}
