/*
 * Binds one onboarding permission row: it fills the title and subtitle text and, when the
 * permission has an animation URL, plays a Lottie animation over a static placeholder image. The
 * placeholder is shown first, and it stays until a loaded composition with a positive duration
 * hides it. A load failure puts the placeholder back. The companion helpers take the views as
 * parameters, so they hold no per-row state. unbindLottie is the counterpart that stops playback
 * when the row is released.
 */
package com.dalnolor.zentaza.activities.onboarding

import app.model.Permission

/**
 * ViewHolder that shows a permission with its title, subtitle and lottie animation
 */
internal class PermissionViewHolderB(val view: android.view.View) :
    androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
    /**
     * Both views are looked up once, on first use, and then reused on every later bind of this
     * recycled holder.
     */
    private val titleView = lazy { itemView.findViewById<android.widget.TextView>(com.dalnolor.zentaza.R.id.title) }
    private val subtitleView = lazy { itemView.findViewById<android.widget.TextView>(com.dalnolor.zentaza.R.id.subtitle) }
    private val titleView2 get() = titleView.value
    private val subtitleView2 get() = subtitleView.value
    fun bind(permission: Permission) {
        titleView2.text = permission.title
        subtitleView2.text = permission.subtitle
        // Visibility follows desc, not subtitle: the subtitle is shown only when desc is non-null
        // and not blank.
        subtitleView2.visibility = if (!permission.desc.isNullOrBlank()) android.view.View.VISIBLE else android.view.View.GONE

        val animationView = itemView.findViewById<com.airbnb.lottie.LottieAnimationView>(com.dalnolor.zentaza.R.id.animationView)
        val placeHolderAnimation = itemView.findViewById<android.widget.ImageView>(com.dalnolor.zentaza.R.id.animation_placeholder)
        // When animationUrl is null, the animation and placeholder views are left as they were.
        permission.animationUrl?.let { url ->
            val fileName = android.webkit.URLUtil.guessFileName(url, null, null)
            val cacheDir = itemView.context.cacheDir
            val file = java.io.File(cacheDir, fileName)

            // Define the placeholder image setup
            val setPlaceHolderImage = {
                try {
                    // The placeholder is looked up by that same guessed file name. It is drawn
                    // at once, before the composition loaded listener can run.
                    val imageResource = drawablesByAsset[fileName]
                    if (imageResource != null) {
                        showPlaceholder(placeHolderAnimation, imageResource)
                    } else {
                        // Resource id 0 clears the image but leaves the view's visibility
                        // unchanged.
                        placeHolderAnimation.setImageResource(0)
                    }
                } catch (e: Exception) { }
            }

            // This is set before loading starts, so a failure in either load path below restores
            // the placeholder.
            animationView.setFailureListener { e -> reportLottieFailure(setPlaceHolderImage, e) }

            // Show placeholder initially
            setPlaceHolderImage()

            // A cached copy is read from disk. Otherwise the network load is used.
            if (file.exists()) {
                animationView.setAnimation(java.io.FileInputStream(file), null)
                com.dalnolor.zentaza.Utility.logVerbose(
                    "Loading lottie from cache",
                    "PermissionsFragment"
                )
            } else {
                animationView.setAnimationFromUrl(url)
                com.dalnolor.zentaza.Utility.logVerbose(
                    "Loading lottie from URL",
                    "PermissionsFragment"
                )
            }

            // This holder is reused across binds, so earlier listeners are removed first. Without
            // this, a listener from a previous row could still act on this row's placeholder.
            animationView.removeAllLottieOnCompositionLoadedListener()
            animationView.addLottieOnCompositionLoadedListener { composition -> hidePlaceholderIfPlaying(placeHolderAnimation, composition) }

        }
    }

    /**
     * Stops and clears the lottie animation of this holder.
     */
    fun unbindLottie() {
        try {
            val animationView = itemView.findViewById<com.airbnb.lottie.LottieAnimationView>(com.dalnolor.zentaza.R.id.animationView)
            // cancelAnimation stops Lottie playback. clearAnimation then clears any view
            // animation. A failure in either is only logged.
            animationView.cancelAnimation()
            animationView.clearAnimation()
        } catch (e: Exception) {
            com.dalnolor.zentaza.Utility.logError(
                "unbindLottie",
                "PermissionsFragment",
                e
            )
        }
    }

    companion object {
        /**
         * Logs the error, then runs the same placeholder setup used at bind time.
         */
        private fun reportLottieFailure(setPlaceHolderImage: () -> Any, e: Throwable) {
            com.dalnolor.zentaza.Utility.logError(
                "Lottie failed",
                "PermissionsFragment",
                e
            )
            setPlaceHolderImage()
        }

        private fun hidePlaceholderIfPlaying(placeHolderAnimation: android.widget.ImageView, composition: com.airbnb.lottie.LottieComposition) {
            try {
                // A composition with zero duration leaves the placeholder visible.
                if (composition.duration > 0) {
                    placeHolderAnimation.visibility = android.view.View.GONE
                    placeHolderAnimation.setImageResource(0) // Clear the drawable reference
                }
            } catch (e: Exception) {
            }
        }

        /**
         * The view is made visible before the drawable is set, because a previous
         * hidePlaceholderIfPlaying may have set it to GONE.
         */
        private fun showPlaceholder(placeHolderAnimation: android.widget.ImageView, imageResource: Int) {
            placeHolderAnimation.visibility = android.view.View.VISIBLE
            placeHolderAnimation.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(placeHolderAnimation.context, imageResource))
        }

    }
}
