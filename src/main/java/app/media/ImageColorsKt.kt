package app.media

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
 * Determines the appropriate text color based on a palette swatch.
 * Returns black for light backgrounds and white for dark backgrounds.
 */
private fun contrastColorFor(swatch: Palette.Swatch?): Int {
    return if (swatch != null) {
        val color = swatch.rgb
        // Uses the BT.601 luma weights, giving 0.0 for black and 1.0 for white. Pure red gives
        // 0.299 and white text; pure green gives 0.587 and black text.
        val luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        if (luminance > 0.5) Color.BLACK else Color.WHITE
    } else {
        // No main swatch falls back to black text.
        Color.BLACK
    }
}

/**
 * Extension function to load an image and extract its colors.
 *
 * @receiver The [ImageView] where the image will be loaded.
 * @param url The URL of the image to load.
 * @param centerCrop Whether to apply [RequestOptions.centerCropTransform]. Defaults to true.
 * @param cache Colors already extracted, keyed by [url]; an entry found here is used instead of extracting again. Defaults to [colorCache].
 * @param onColorsReady Callback invoked with the extracted (or cached) [ImageColor]. Defaults to applying vibrantColor to the [ImageView]'s background.
 */
fun ImageView.loadColors(
    url: String,
    centerCrop: Boolean = true,
    cache: MutableMap<String, ImageColor> = colorCache,
    onColorsReady: (ImageColor) -> Unit = { imageColor -> setBackgroundColor(imageColor.vibrantColor) }
) {
    // Inside the listener object, this would refer to the listener, so the view is captured here.
    val targetView = this
    val requestBuilder = Glide
        .with(context)
        .asBitmap()
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

    val finalRequestBuilder = if (centerCrop) {
        requestBuilder.apply(RequestOptions.centerCropTransform())
    } else {
        requestBuilder
    }

    finalRequestBuilder
        .listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide handle the failure on the target as usual.
                return false
            }

            override fun onResourceReady(
                resource: Bitmap,
                model: Any,
                target: Target<Bitmap>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // Without a bitmap there is nothing to read colors from, so Glide is left to
                // handle it.
                // A cached entry for this URL skips palette generation entirely.
                val cachedColors: ImageColor? = cache[url]
                val imageColor = cachedColors ?: run {
                    val palette = Palette.from(resource).generate()
                    val textColor = contrastColorFor(palette.dominantSwatch)
                    // Surface text always takes the opposite of the main text color.
                    val surfaceTextColor = if (textColor == Color.BLACK) Color.WHITE else Color.BLACK
                    // Color.RED is passed as the default color.
                    val vibrantColor = palette.getVibrantColor(Color.RED)
                    // isLight is true exactly when the main swatch scored above 0.5.
                    ImageColor(
                        vibrantColor = vibrantColor,
                        textColor = textColor,
                        surfaceTextColor = surfaceTextColor,
                        isLight = textColor == Color.BLACK
                    )
                }

                // Glide calls this listener before it sets the bitmap into the view.
                onColorsReady(imageColor)
                // Returning false lets Glide still put the bitmap into targetView.
                return false
            }
        })
        .into(targetView)
}
