/*
 * Loads a URL into the ImageView as a bitmap through Glide and, once the bitmap arrives, works out
 * an ImageColors for it. Colors come from the cachedColors map keyed by URL, or else from a
 * Palette of the bitmap, with getSwatchTextColor choosing black or white text. Both listener
 * callbacks return false, so Glide still shows the image or its failure as usual.
 */
package com.zentaza.stories.util

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import androidx.palette.graphics.Palette
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * Picks black or white text depending on the luminance of the swatch.
 */
private fun getSwatchTextColor(swatch: Palette.Swatch?): Int {
    // Weighted brightness scaled to 0..1; pure yellow (255,255,0) gives 0.886, above 0.5, so text
    // is black.
    return if (swatch != null) {
        val colorLuminance =
            (0.299 * Color.red(swatch.rgb) +
                    0.587 * Color.green(swatch.rgb) +
                    0.114 * Color.blue(swatch.rgb)) / 255

        if (colorLuminance > 0.5) Color.BLACK else Color.WHITE
    } else {
        // Default fallback if no palette detected
        Color.BLACK
    }
}


/**
 * Loads an image into the ImageView and extracts palette colors from it,
 * reporting them through onColorsReady.
 */
fun ImageView.loadImageColorsFromUrl(
    url: String,
    applyCenterCrop: Boolean = true,
    cachedColors: Map<String, ImageColors> = colorsCache,
    onColorsReady: (ImageColors) -> Unit = { colors ->
        setBackgroundColor(colors.backgroundColor)
    }
) {
    val glideRequest = Glide.with(context)
        .asBitmap()
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

    val request = if (applyCenterCrop) {
        glideRequest.apply(RequestOptions.centerCropTransform())
    } else {
        glideRequest
    }

    request.listener(object : RequestListener<Bitmap> {
        // A failed load never calls onColorsReady.
        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean
        ): Boolean = false

        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // A null bitmap reports no colors.
            if (resource == null) return false

            // A cache hit skips palette generation; freshly computed colors are not written back
            // into the map.
            val colors = cachedColors[url] ?: run {
                val palette = Palette.from(resource).generate()
                val dominant = palette.dominantSwatch
                val textColor = getSwatchTextColor(dominant)
                val oppositeColor = if (textColor == Color.BLACK) Color.WHITE else Color.BLACK

                // The text colors and the light flag follow the dominant swatch, while the
                // background is the vibrant color, or red when no vibrant swatch is found.
                ImageColors(
                    backgroundColor = palette.getVibrantColor(Color.RED),
                    textColor = textColor,
                    oppositeTextColor = oppositeColor,
                    isLightBackground = textColor == Color.BLACK
                )
            }

            onColorsReady(colors)
            return false // Let Glide display the image as usual
        }
    }).into(this)
}
