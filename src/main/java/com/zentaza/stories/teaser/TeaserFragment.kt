/*
 * Shows a full-screen teaser for a character passed through navigation arguments: a title, an
 * image loaded with Glide, then a slow zoom, after which the fragment navigates back. onCreateView
 * sets black system bars. onViewCreated logs an analytics event and starts the image load. The
 * Glide listener starts the zoom only once the bitmap is ready, so a failed load means no zoom and
 * no automatic exit.
 */
package com.zentaza.stories.teaser

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.media.Analytics
import app.media.applyInsets
import com.zentaza.stories.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zentaza.stories.story.setSystemBarsColor

class TeaserFragment : Fragment() {

    private val navArgs: TeaserFragmentArgs by navArgs()

    /**
     * Both views are looked up on first access through requireView, so they must not be read
     * before onCreateView has returned the view.
     */
    private val titleView: TextView by lazy { requireView().findViewById(R.id.teaser_title) }
    private val imageView: ImageView by lazy { requireView().findViewById(R.id.teaser_image) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_teaser, container, false)
        .also { activity?.let { it.setSystemBarsColor(Color.BLACK, false) } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // For a character titled "Bear" the event name is "KPStoryTVBear".
        Analytics.logEvent(view.context.applicationContext, "KPStoryTV${navArgs.character.title}")

        titleView.text = getString(R.string.teaser_title_format, navArgs.character.title)

        Glide.with(imageView.context)
            .asBitmap()
            .load(navArgs.character.teaserImageUrl)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .listener(object : RequestListener<Bitmap> {
                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    startZoomAnimation()
                    // Returning false lets Glide still set the bitmap into imageView after the
                    // zoom is started.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ) = false
            })
            .into(imageView)

        applyInsets()
    }

    private fun startZoomAnimation() {
        // The load can finish after the fragment is detached, and animating or navigating then
        // would act on a fragment no longer added.
        if (!isAdded) return
        // Both axes grow from 1 to 1.2 times size over 10000 ms, slowing toward the end, so the
        // image ends 20% larger.
        val scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 1.2f).apply {
            duration = 10000
            interpolator = DecelerateInterpolator()
        }
        val scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 1.2f).apply {
            duration = 10000
            interpolator = DecelerateInterpolator()
        }

        scaleX.start()
        scaleY.start()

        // Leave the teaser once the zoom animation finishes
        scaleY.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // Ten seconds pass before this runs, so the fragment may have been removed in the
                // meantime.
                if (!isAdded) return
                findNavController()
                    .navigateUp()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }
}
