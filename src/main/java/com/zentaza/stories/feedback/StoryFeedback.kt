/*
 * Shows the end-of-story feedback screen: it fills the views from the navigation argument and
 * tints them with colours taken from the story image. It lets the reader pick a sentiment icon as
 * a rating, and after ten seconds it moves on to the next story in the catalog. The submit button
 * and icon click listeners are attached only inside the colour callback, so they respond only
 * after loadColors has delivered an ImageColor. The chosen rating is kept in selectedRating and
 * logged when the view is destroyed. autoAdvanceJob holds the delayed navigation, so submitting or
 * destroying the view cancels it.
 */
package com.zentaza.stories.feedback

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import app.media.Analytics
import app.media.ImageColor
import app.media.applyInsets
import app.media.loadColors

import com.google.android.material.button.MaterialButton
import com.google.gson.GsonBuilder
import com.zentaza.stories.model.StoriesCatalog
import com.zentaza.stories.story.createGradientBackground
import com.zentaza.stories.story.setSystemBarsColor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import res.R

class StoryFeedback : Fragment() {

    private val args: StoryFeedbackArgs by navArgs()
    private lateinit var storyTitle: TextView
    private lateinit var ratingLabel: TextView
    private lateinit var storySubtitle: TextView
    private lateinit var storyBackground: View
    private lateinit var ratingBarText: TextView
    private lateinit var submitRatingButton: MaterialButton
    private lateinit var storyImage: ImageView
    private lateinit var storyImageFade: View
    private lateinit var sentimentBar: LinearLayout
    private lateinit var nextUpTitle: TextView
    private lateinit var nextUpSubtitle: TextView
    /**
     * Zero means no icon has been chosen; otherwise it is the one-based position of the tapped
     * icon in sentimentBar.
     */
    private var selectedRating: Int = 0
    /**
     * Pending auto-advance coroutine, cancelled by onSubmitRating and onDestroyView so it cannot
     * navigate after the reader has left.
     */
    private var autoAdvanceJob: Job? = null
    private var selectedSentimentIcon: ImageView? = null

    /**
     * Listeners are set here so each icon click captures this ImageColor for re-tinting. The
     * gradient uses the fade view's current height, which is 0 if layout has not run yet.
     */
    private fun ImageColor.setColors() {
        storyImage.setBackgroundColor(vibrantColor)
        storyBackground.setBackgroundColor(vibrantColor)
        ratingBarText.setTextColor(textColor)
        storyImageFade.background = createGradientBackground(vibrantColor, storyImageFade.height.toFloat())

        submitRatingButton.iconTint = ColorStateList.valueOf(textColor)
        submitRatingButton.setOnClickListener { onSubmitRating(it) }

        // Every child must be an ImageView or the cast throws; index 0 becomes rating 1.
        sentimentBar.children.forEachIndexed { index, view ->
            val imageView = view as ImageView
            imageView.imageTintList = ColorStateList.valueOf(surfaceTextColor)
            imageView.setOnClickListener { onSentimentSelected(index, this@setColors, it) }
        }

        activity?.let { activity ->
            activity.setSystemBarsColor(
                vibrantColor,
                isLight
            )
        }
    }

    /**
     * Cancels the auto-advance first so the delayed navigate cannot fire after going back. It then
     * resets the saved progress and page for this story to zero and pops the back stack.
     */
    private fun onSubmitRating(view: View) {
        autoAdvanceJob?.cancel()
        Analytics.saveProgress(view.context, args.story.id, 0.0f)
        Analytics.savePage(view.context, args.story.id, 0)
        findNavController().navigateUp()
    }

    /**
     * Tapping the third icon gives index 2 and rating 3. The previous icon goes back to
     * surfaceTextColor and the new one gets textColor, so at most one icon is highlighted.
     */
    private fun onSentimentSelected(index: Int, imageColor: ImageColor, view: View) {
        selectedRating = index + 1

        selectedSentimentIcon?.imageTintList = ColorStateList.valueOf(imageColor.surfaceTextColor)

        selectedSentimentIcon = view as ImageView?
        selectedSentimentIcon?.imageTintList = ColorStateList.valueOf(imageColor.textColor)
    }

    /**
     * Inflates the feedback layout and looks up the views used by this screen.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_story_feedback, container, false)
        storyTitle = view.findViewById(R.id.story_title)
        ratingLabel = view.findViewById(R.id.story_subtitle_label)
        storySubtitle = view.findViewById(R.id.story_subtitle)
        storyBackground = view.findViewById(R.id.story_background)
        ratingBarText = view.findViewById(R.id.rating_bar_text)
        submitRatingButton = view.findViewById(R.id.submit_rating_button)
        storyImage = view.findViewById(R.id.story_image)
        storyImageFade = view.findViewById(R.id.story_image_fade)
        sentimentBar = view.findViewById(R.id.sentiment_bar)
        nextUpTitle = view.findViewById(R.id.next_up_title)
        nextUpSubtitle = view.findViewById(R.id.next_up_subtitle)

        return view
    }

    /**
     * The rating is logged even when it is 0. For example, story id 7 with rating 3 logs
     * "KPStoryR73".
     */
    override fun onDestroyView() {
        autoAdvanceJob?.cancel()
        context?.applicationContext?.let { context ->
            Analytics.logEvent(context, "KPStoryR${args.story.id}${selectedRating}")
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        storySubtitle.text = args.story.title

        applyInsets()

        Analytics.logEvent(view.context.applicationContext, "KPStoryS${args.story.id}Done")

        storyImage.loadColors(args.story.imageUrl) {
            it.setColors()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            val nextStory = withContext(Dispatchers.IO) {
                // Any read or parse failure yields null, which ends the coroutine without setting
                // the next-up text or starting the auto-advance.
                val catalog = try {
                    val json = Analytics.readCatalogJson(requireContext().applicationContext)
                    GsonBuilder().create().fromJson(json, StoriesCatalog::class.java)
                } catch (e: Exception) {
                    null
                } ?: return@withContext null
                val allStories = catalog.flatMap { it.stories }
                val currentIndex = allStories.indexOfFirst { it.id == args.story.id }
                // Picks the story after the current one across all sections. If the current story
                // is last or not found, it wraps to the first; with three stories and the current
                // one at index 2, index 0 is chosen.
                if (currentIndex != -1 && currentIndex != allStories.lastIndex) {
                    allStories[currentIndex + 1]
                } else {
                    allStories[0]
                }
            } ?: return@launch


            nextUpSubtitle.text = nextStory.title

            // Child of the view-lifecycle coroutine, so it is also cancelled when the view is
            // destroyed.
            autoAdvanceJob = launch {
                delay(10_000L) // 10 seconds
                // Skips navigation if the fragment is no longer attached when the delay ends.
                if (isAdded) {
                    val action = StoryFeedbackDirections.actionToPreccache(nextStory)
                    findNavController().navigate(action)
                }
            }
        }
    }

    companion object
}
