package com.dalnolor.zentaza.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalnolor.zentaza.R;

/**
 * This class is used to add a circular background to the Image
 */
public class CircularBackImageView extends AppCompatImageView {

    /**
     * Constructor
     * @param context Context
     * @param attrs Attributes
     */
    public CircularBackImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the image and colors the background shape with a color taken from the bitmap
     * @param drawable Drawable
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Only bitmap drawables recolor the background; any other drawable leaves the previous
        // background in place.
        if (drawable instanceof BitmapDrawable) {
            androidx.palette.graphics.Palette palette = androidx.palette.graphics.Palette.from(((BitmapDrawable)drawable).getBitmap()).generate();
            // The cast requires app_background to be defined as a shape drawable; any other type
            // throws ClassCastException.
            GradientDrawable shape =(GradientDrawable) getContext().getResources().getDrawable(R.drawable.app_background).mutate();
            int color = palette.getDominantColor(Color.WHITE
            );
            shape.setColor(color);
            setBackgroundDrawable(shape);
        }

    }
}
