/*
 * Starts a Glide load for a URL with no target view, so the image is cached before it is shown.
 */
package app.media

import android.content.Context
import com.bumptech.glide.Glide

object ImagePreloader {
    fun preload(context: Context, url: String) {
        // Int.MIN_VALUE requests the original image size
        Glide
            .with(context)
            .load(url)
            .preload(
                Int.MIN_VALUE,
                Int.MIN_VALUE
            )
    }
}
