/*
 * Shows a story's title and pulsing cover image while the story's playback file is cached on a
 * background executor, then moves on to the story screen or back. startDownload reuses an existing
 * cache file or downloads it, and on success queues a second task that parses the file and
 * preloads background music and scenes. Both paths end in notifyReady, which records the outcome
 * in downloadSucceeded and posts tryNavigate to the view's thread; navigationStarted lets
 * navigation happen at most once. Cover loading and the pulse run alongside and are cancelled with
 * the view.
 */
package com.zentaza.stories.cache

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.google.gson.GsonBuilder
import com.zentaza.stories.R
import com.zentaza.stories.model.Story
import com.zentaza.stories.story.ScenePreloader
import com.zentaza.stories.story.StoryPlayback
import com.zentaza.stories.story.getScenesFrom
import com.zentaza.stories.story.setSystemBarsColor
import app.media.Analytics
import app.media.MediaCache
import app.media.PrecacheExecutors
import app.media.applyInsets
import app.stories.util.cacheFileFor
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

internal class StoryPrecacheFragment : Fragment() {

    private val args: StoryPrecacheFragmentArgs by navArgs()
    /**
     * The first navigateToStory call sets this, so later posts do nothing.
     */
    private val navigationStarted = AtomicBoolean(false)
    /**
     * Written by background tasks and read on the main thread in navigateToStory.
     */
    private val downloadSucceeded = AtomicBoolean(false)

    private val titleView: TextView by lazy { requireView().findViewById(R.id.story_title) }
    private val imageView: ImageView by lazy { requireView().findViewById(R.id.story_image) }

    private var animatorSet: AnimatorSet? = null

    private fun startDownload(context: Context) {
        PrecacheExecutors.precacheExecutor.execute {
            val story = args.story
            val url = story.storyUrl
            if (url == null) {
                notifyReady(success = false)
                return@execute
            }

            // The cache location comes from cacheFileFor; an existing file there is taken as
            // complete and not fetched again.
            val file = story.cacheFileFor(context)

            if (!file.exists()) {
                OkHttpClient().download(url, file) { success ->
                    if (success) {
                        scheduleSceneCaching(file, context, story)
                    } else {
                        // Deleting after a failed download keeps a partial file from being treated
                        // as a cached copy next time.
                        file.delete()
                    }
                    notifyReady(success)
                }
            } else {
                // Scene caching is queued but not awaited, so navigation can go ahead before it
                // finishes.
                scheduleSceneCaching(file, context, story)
                notifyReady(success = true)
            }
        }
    }

    private fun scheduleSceneCaching(file: File, context: Context, story: Story) {
        PrecacheExecutors.precacheExecutor.execute {
            try {
                val content = file.readText()
                val gson = GsonBuilder().create()
                val playback =
                    gson.fromJson(content, StoryPlayback::class.java)

                playback.backgroundMusicUrl?.let { url ->
                    MediaCache.precache(context, url)
                }

                // Scenes are taken starting from the page Analytics returns for this story id.
                val scenes = playback.getScenesFrom(
                    Analytics.getSavedPage(context, story.id)
                )

                for (scene in scenes) {
                    ScenePreloader.preload(context, scene)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun notifyReady(success: Boolean) {
        downloadSucceeded.set(success)
        // If the view is already gone, nothing is posted and no navigation happens.
        view?.post { tryNavigate() }
    }

    private fun tryNavigate() {
        // Skips navigation once the fragment is detached, since findNavController and
        // requireContext need it attached.
        if (!isAdded) return
        navigateToStory()
    }

    private fun navigateToStory() {
        if (!navigationStarted.compareAndSet(false, true)) return

        if (downloadSucceeded.get()) {
            val action = StoryPrecacheFragmentDirections
                .actionStoryPrecacheToStory(args.story)
            findNavController().navigate(action)
        } else {
            // On failure a short toast is shown and the user is sent back up.
            Toast.makeText(requireContext(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show()
            findNavController().navigateUp()
        }
    }

    private fun startPulseAnimation() {
        if (!isAdded) {
            return
        }
        // Scales the image from 1.0 to 1.2 on both axes over 1500 ms, once, slowing toward the
        // end.
        animatorSet = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 1.2f),
                ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, 1.2f)
            )
            duration = 1500
            interpolator = DecelerateInterpolator()
            start()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_story_precache, container, false)
        activity?.let { it.setSystemBarsColor(Color.BLACK, false) }
        return view
    }

    override fun onDestroyView() {
        // Stops a running pulse so it does not keep animating views of a destroyed layout.
        animatorSet?.cancel()
        animatorSet = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        applyInsets()

        titleView.text = args.story.title

        // Background work gets the application context, since it may still run after this view is
        // destroyed.
        val appContext = view.context.applicationContext
        startDownload(appContext)

        Glide.with(imageView.context)
            .asBitmap()
            .load(args.story.imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .listener(object : RequestListener<Bitmap> {
                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: com.bumptech.glide.request.target.Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    startPulseAnimation()
                    // Returning false lets Glide put the bitmap into imageView itself after the
                    // pulse starts.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: com.bumptech.glide.request.target.Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    // No pulse starts on failure; the download goes on unaffected.
                    return false
                }
            })
            .into(imageView)
    }
}
