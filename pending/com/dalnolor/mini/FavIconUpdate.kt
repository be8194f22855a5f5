/*
 * Updates the fragment's toolbar and overview favicon views from a suspend callback taking an
 * optional icon file, so both views end up showing the same image.
 */
package com.dalnolor.mini

import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.File
import resources.Drawables

internal class FavIconUpdate(private val fragment: MiniBrowserWebViewFragment) : suspend (File?) -> Unit {
    override suspend fun invoke(faviconFile: File?) {
        // A null file means no favicon is known, so both views fall back to the default drawable.
        if (faviconFile == null) {
            val defaultIcon = Drawables.defaultFavIcon
            fragment.favIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    fragment.favIcon.context,
                    defaultIcon
                )
            )
            fragment.overviewFavIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    fragment.overviewFavIcon.context,
                    defaultIcon
                )
            )
        } else {
            // Each view gets its own Glide request, tied to that view's own context.
            Glide.with(fragment.favIcon.context).load(faviconFile)
                .diskCacheStrategy(DiskCacheStrategy.e).l().into(fragment.favIcon)
            Glide.with(fragment.overviewFavIcon.context).load(faviconFile)
                .diskCacheStrategy(DiskCacheStrategy.e).l().into(fragment.overviewFavIcon)
        }
    }
}
