/*
 * Binds a Permission into a row with a title, a description and a Lottie animation. When the
 * permission has an animation URL, the animation loads from a cache-directory file named after
 * that URL if the file exists, and from the URL otherwise. Meanwhile, a drawable mapped to the
 * same file name is shown as a placeholder. The placeholder is hidden once a composition with
 * positive duration loads, and shown again if loading fails. unbind cancels and clears the
 * animation, logging any exception.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import app.model.Permission
import java.io.File
import java.io.FileInputStream

class PermissionViewHolder2(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Both lookups run once per holder, on first access, because the holder's itemView never
     * changes.
     */
    private val titleView: TextView by lazy { itemView.findViewById(R.id.title) }
    private val subtitleView: TextView by lazy { itemView.findViewById(R.id.subtitle) }

    fun bind(permission: Permission) {
        titleView.text = permission.title
        subtitleView.text = permission.desc

        val subtitle = permission.subtitle
        subtitleView.isVisible = !subtitle.isNullOrBlank()

        val animView = itemView.findViewById<LottieAnimationView>(R.id.animationView)
        val placeholder = itemView.findViewById<ImageView>(R.id.animation_placeholder)

        if (permission.animationUrl != null) {
            // The file name derived from the URL keys both the cache file and the drawablesByAsset
            // lookup, so the two must agree.
            val fileName = URLUtil.guessFileName(permission.animationUrl, null, null)
            val cacheDir = itemView.context.cacheDir
            val cachedFile = File(cacheDir, fileName)

            // Shows the drawable mapped to this animation file, if any; otherwise clears the placeholder
            val showPlaceholder: () -> Unit = {
                try {
                    val drawableRes = drawablesByAsset[fileName]
                    if (drawableRes != null) {
                        // Shown at once, before the composition loaded listener can run.
                        placeholder.visibility = View.VISIBLE
                        placeholder.setImageDrawable(ContextCompat.getDrawable(placeholder.context, drawableRes))
                    } else {
                        // Setting resource 0 clears any drawable left from an earlier bind of this
                        // reused view.
                        placeholder.setImageResource(0)
                    }
                } catch (_: Exception) {
                }
            }

            // Error Logic
            animView.setFailureListener { error ->
                Utility.logError("Lottie failed", "PermissionsFragment", error)
                // When loading fails, the mapped placeholder is shown again.
                showPlaceholder()
            }

            // Show the placeholder until the animation has loaded
            showPlaceholder()

            if (cachedFile.exists()) {
                // The cached file is read directly, so no network request is made for it.
                animView.setAnimation(FileInputStream(cachedFile), null)
                Utility.logVerbose("Loading lottie from cache", "PermissionsFragment")
            } else {
                animView.setAnimationFromUrl(permission.animationUrl)
                Utility.logVerbose("Loading lottie from URL", "PermissionsFragment")
            }

            // The placeholder is hidden and cleared once progress.duration is above zero.
            animView.removeAllLottieOnCompositionLoadedListener()
            // Listeners from earlier binds are removed first, so a reused holder keeps only this
            // bind's listener. A composition with zero duration leaves the placeholder visible.
            animView.addLottieOnCompositionLoadedListener { progress ->
                try {
                    if (progress.duration > 0f) {
                        placeholder.isVisible = false
                        placeholder.setImageResource(0)
                    }
                } catch (_: Exception){}
            }


        }
    }

    fun unbind() {
        try {
            // This looks the view up again each time and throws nothing outward, because failures
            // are only logged.
            itemView.findViewById<LottieAnimationView>(R.id.animationView).apply { cancelAnimation(); clearAnimation() }
        } catch (e: Exception) {
            Utility.logError("unbindLottie", "PermissionsFragment", e)
        }
    }


}
