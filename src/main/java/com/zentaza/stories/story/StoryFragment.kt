/*
 * Plays a story as a pager of scenes, where each scene steps through its text lines and each line
 * has its own voice clip, with optional looping background music underneath. onViewCreated reads
 * the story JSON from a cache file, parses it into StoryPlayback, stops at a premium gate if
 * needed, then wires the adapter and buttons, and finally restores the saved page in a posted
 * block. The buttons and the auto-advance runnable all go through turnPage, which either steps the
 * line inside the current holder or moves the pager. Page moves then flow into onPageChanged,
 * which plays the voice, precaches ahead and records progress. The adapter's textIndices map is
 * shared state that remembers the line shown on each page, and currentAudioUrl stops the same clip
 * from being reloaded.
 */
package com.zentaza.stories.story

import android.content.Context
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.material.button.MaterialButton
import com.google.gson.GsonBuilder
import com.zentaza.stories.model.Story
import app.media.Analytics
import app.media.ImageColor
import app.media.MediaCache
import app.media.PrecacheExecutors
import app.media.applyInsets
import com.zentaza.stories.R
import app.stories.util.cacheFileFor
import java.net.URI
import java.util.Locale

/**
 * onFavoriteToggled, from StoryOptionsSheet, is used here to switch the voice on and off.
 */
class StoryFragment : Fragment(), StoryOptionsSheet.FavoriteListener {

    private var backgroundMusicPlayer: ExoPlayer? = null
    private var voicePlayer: ExoPlayer? = null
    /**
     * URL of the clip the voice player last prepared. playVoice returns early when asked for it
     * again. Clearing it forces the next request to rebuild the player.
     */
    private var currentAudioUrl: String? = null
    /**
     * Highest progress milestone already logged. Each milestone is logged at most once, because
     * moving back never lowers this value.
     */
    private var lastMilestone: Int = 0
    /**
     * Set when a saved page greater than 0 exists. Together with milestoneReached, it lets the
     * first onPageChanged skip the lowest milestone.
     */
    private var resumedFromSaved = false
    private var milestoneReached = false

    private lateinit var pager: ViewPager2
    private lateinit var pagerRecycler: RecyclerView
    private lateinit var scenesAdapter: StoryScenesPagerAdapter
    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var storySubtitle: TextView
    private lateinit var nextButton: MaterialButton
    private lateinit var previousButton: MaterialButton
    private lateinit var speakerButton: MaterialButton
    private lateinit var volumeButton: MaterialButton
    private lateinit var playback: StoryPlayback

    /**
     * Filled as the adapter extracts each page's image colors, so onPageChanged can theme a page
     * whose colors arrived before it was shown.
     */
    private val colorsByPage = mutableMapOf<Int, ImageColor>()

    /**
     * A single instance, so turnPage's removeCallbacks can cancel an auto-advance that is still
     * pending.
     */
    private val autoAdvanceRunnable = AutoAdvanceRunnable()

    private val args: StoryFragmentArgs by navArgs()

    /**
     * Both players share this buffer configuration: min 1000 ms, max 1500 ms, 500 ms before
     * playback starts and 1000 ms after a rebuffer.
     */
    private val loadControl =
        DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                1000,
                1500,
                500,
                1000
            )
            .build()


    private fun buildMediaSource(url: String): ProgressiveMediaSource {
        // Reads through the shared MediaCache and fetches over HTTP when the data is not cached.
        // FLAG_IGNORE_CACHE_ON_ERROR makes a cache error fall back to the network instead of
        // failing playback.
        val dsFactory = CacheDataSource.Factory()
            .setCache(MediaCache.getCache(requireContext().applicationContext))
            .setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory()
                .setUserAgent("ExoplayerDemo"))
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        return ProgressiveMediaSource.Factory(dsFactory)
            .createMediaSource(MediaItem.fromUri(Uri.parse(url)))
    }

    /**
     * delta is +1 for next and -1 for previous. The pending auto-advance is cancelled first, so a
     * manual tap and a timed advance cannot both move the story.
     */
    private fun turnPage(delta: Int) {
        view?.removeCallbacks(autoAdvanceRunnable)
        // Returns without doing anything if the current page's holder is not attached as a
        // StorySceneVH.
        val holder = pagerRecycler.findViewHolderForAdapterPosition(pager.currentItem) as? StorySceneVH
            ?: return

        // Returns the new line index within the scene, or -1 when the step runs past either end of
        // the scene's text.
        val index = holder.stepText(delta)

        if (index == -1) {
            if (delta > 0) {
                // Going forward from the last line of the last page opens the feedback screen
                // instead of moving the pager.
                if (pager.currentItem == scenesAdapter.itemCount - 1) {
                    findNavController().navigate(
                        StoryFeedbackDirections.actionStoryToStoryFeedback(args.story)
                    )
                    return
                }

                // Changing currentItem fires onPageSelected, so the voice for the new page is
                // started by onPageChanged, not here.
                pager.currentItem++
            } else {
                if (pager.currentItem == 0) {
                    findNavController().navigateUp()
                    return
                }

                // A previous page that was never visited has no stored index. Setting it to the
                // last line makes reading backward land on the final line; for example, a 4-line
                // scene gets 3. onPageChanged's getOrPut then keeps that value.
                if (scenesAdapter.textIndices[pager.currentItem - 1] == null) {
                    scenesAdapter.textIndices[pager.currentItem - 1] = scenesAdapter.getScene(pager.currentItem - 1).text.lastIndex

                }
                pager.currentItem--
            }
            return
        }

        // The line is stored per page, so returning to this page or re-enabling the voice resumes
        // the same line.
        scenesAdapter.textIndices[pager.currentItem] = index
        playVoice(
            playback.scenes[pager.currentItem]
                .audioUrls[index]
        )
    }

    private fun onPageChanged(position: Int) {
        // Returns when the view is already gone, such as for a callback arriving after
        // destruction.
        val root = view ?: return
        colorsByPage[position]?.let { applyTheme(it) }

        val index =
            scenesAdapter.textIndices
                .getOrPut(position) { 0 }

        playVoice(
            playback.scenes[pager.currentItem]
                .audioUrls[index]
        )
        // Preloads the scene two pages ahead on a background executor, passing the application
        // context. For example, page 3 preloads page 5. Near the end, getOrNull yields null and
        // nothing is preloaded.
        playback.scenes.getOrNull(pager.currentItem + 2)
            ?.let {
                val context = root.context.applicationContext
                PrecacheExecutors.precacheExecutor.execute {
                    preloadScene(context, it)
                }
            }
        // Fraction of pages reached, counted 1-based: position 4 of 10 gives 0.5.
        val progress = (position + 1).toFloat() / scenesAdapter.itemCount.toFloat()
        Analytics.savePage(root.context, args.story.id, position)
        Analytics.saveProgress(root.context, args.story.id, progress)
        // Integer percent, truncated. The 3rd page of 8 gives 300/8 = 37.
        val currentProgress = ((position + 1) * 100) / scenesAdapter.itemCount
        // Keeps every milestone crossed since the last one logged, so a jump from 20% to 80% logs
        // 25, 50 and 75 in ascending order.
        val progressMilestones = PROGRESS_MILESTONES.filter { it <= currentProgress && it > lastMilestone }
        // Only the first call after resuming drops a milestone. For example, resuming on page 6 of
        // 10 gives 60%, so [25, 50] becomes [50].
        val skipFirstMilestone = resumedFromSaved && !milestoneReached
        val milestonesToLog = if (skipFirstMilestone) progressMilestones.drop(1) else progressMilestones
        milestoneReached = true
        milestonesToLog.forEach { milestone ->
            lastMilestone = milestone
            root.context.applicationContext?.let {
                Analytics.logEvent(it,"KPStoryS${args.story.id}P$milestone")
            }
        }
    }

    private fun preloadScene(
        context: android.content.Context,
        scene: Scene
    ) {
        ScenePreloader.preload(context, scene)
    }

    /**
     * Each new URL releases the old player and builds a fresh one. A malformed URL makes URI()
     * throw before the old player is touched, and the catch leaves that player and currentAudioUrl
     * unchanged.
     */
    private fun playVoice(url: String) {
        try {
            if (url == currentAudioUrl) return
            URI(url)
            voicePlayer?.stop()
            voicePlayer?.release()
            voicePlayer = null
            voicePlayer = ExoPlayer.Builder(requireView().context).setLoadControl(loadControl).build()

            val mediaSource = buildMediaSource(url)
            voicePlayer?.setMediaSource(mediaSource)
            voicePlayer?.repeatMode = Player.REPEAT_MODE_OFF
            setVoiceVolume(Analytics.isVoiceEnabled(requireContext()))

            voicePlayer?.prepare()
            currentAudioUrl = url

            // The auto-advance setting is read only when the clip is prepared, so toggling it
            // later affects the next clip, not the current one.
            if (Analytics.isAutoAdvance(requireContext())) {
                voicePlayer?.addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(state: Int) {
                        if (state == Player.STATE_ENDED) {
                            val volume = voicePlayer?.volume ?: 0f

                            // Only advance on its own while the voice is audible
                            if (volume > 0) {
                                // Waits 2 s after the clip ends. The runnable checks isResumed
                                // again before turning the page.
                                view?.postDelayed(autoAdvanceRunnable, 2000L)
                            }
                        }
                    }
                })
            }

            // Starts playback 2 s after preparing, and only if the fragment is resumed then.
            // Otherwise onResume starts it later, because the player is not playing.
            view?.postDelayed({
                if (isResumed) {
                    voicePlayer?.play()
                }
            }, 2000L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Labels and icons take textColor, while the buttons and system bars take vibrantColor.
     */
    private fun applyTheme(theme: ImageColor) {
        title.setTextColor(theme.textColor)
        subtitle.setTextColor(theme.textColor)
        storySubtitle.setTextColor(theme.textColor)
        activity?.let { activity -> activity.setSystemBarsColor(theme.vibrantColor, theme.isLight) }
        nextButton.setBackgroundColor(theme.vibrantColor)
        previousButton.setBackgroundColor(theme.vibrantColor)
        nextButton.iconTint = ColorStateList.valueOf(theme.textColor)
        previousButton.iconTint = ColorStateList.valueOf(theme.textColor)
        speakerButton.iconTint = ColorStateList.valueOf(theme.textColor)
        volumeButton.iconTint = ColorStateList.valueOf(theme.textColor)
    }

    /**
     * Muting rather than stopping keeps the playback position, and the STATE_ENDED listener reads
     * this volume to decide whether to auto-advance.
     */
    private fun setVoiceVolume(enabled: Boolean) {
        voicePlayer?.setVolume(
            if (enabled) 1f else 0f
        )
    }

    /**
     * Music plays at 20% volume, so it sits under the voice.
     */
    private fun setBackgroundMusicVolume(enabled: Boolean) {
        backgroundMusicPlayer?.setVolume(
            if (enabled) 0.2f else 0f
        )
    }

    private fun updateVolumeIcon(enabled: Boolean) {
        volumeButton.setIconResource(
            if (!enabled) {
                R.drawable.ic_volume_off
            } else {
                R.drawable.ic_volume_on
            }
        )
    }


    /**
     * Only prepares the looping player when the story has a music URL. Playback itself begins in
     * onResume.
     */
    private fun startBackgroundMusic() {
        try {
            playback.backgroundMusicUrl?.let { url ->
                URI(url)
                val context = requireContext()
                backgroundMusicPlayer?.release()
                backgroundMusicPlayer = ExoPlayer.Builder(requireContext())
                    .setLoadControl(loadControl)
                    .build()
                backgroundMusicPlayer?.setMediaSource( buildMediaSource(url))
                backgroundMusicPlayer?.repeatMode = (
                    Player.REPEAT_MODE_ALL
                )
                setBackgroundMusicVolume(Analytics.isSoundEnabled(context))
                backgroundMusicPlayer?.prepare()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Public pause and resume for both players. resumeAll does the same as onResume.
     */
    fun pauseAll() {
        backgroundMusicPlayer?.pause()
        voicePlayer?.pause()
    }

    fun resumeAll() {
        backgroundMusicPlayer?.let {
            if (!it.isPlaying) it.play()
        }

        voicePlayer?.let {
            if (!it.isPlaying) it.play()
        }
    }

    /**
     * Only inflates and binds views. The adapter is wired in onViewCreated, because it needs the
     * parsed story.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_story, container, false)
        pager = view.findViewById(R.id.story_pager)
        // Pages move only through turnPage, onPageChanged and the saved-page restore, which keep
        // textIndices in step with the shown page.
        pager.isUserInputEnabled = false
        title = view.findViewById(R.id.story_title)
        subtitle = view.findViewById(R.id.story_subtitle_label)
        storySubtitle = view.findViewById(R.id.story_subtitle)
        nextButton = view.findViewById(R.id.next_button)
        previousButton = view.findViewById(R.id.previous_button)
        speakerButton = view.findViewById(R.id.speaker_button)
        volumeButton = view.findViewById(R.id.volume_button)
        return view
    }

    fun showReportDialog(story: Story) {
        // Scene numbers are 1-based for the report.
        val scene = pager.currentItem + 1

        // The saved language setting is used first, then the device language.
        val storyLanguage = Analytics.languageCode(requireContext()) ?: Locale.getDefault().language
        val ageGroup = playback.ageGroup ?: "Unknown"
        // subCategory is preferred over category, with "Unknown" if both are missing.
        val category = playback.subCategory ?: playback.category ?: "Unknown"

        ReportIssueSheet.newInstance(
            story,
            scene,
            ageGroup,
            category,
            storyLanguage,
        ).show(childFragmentManager, "StoryReportCategoryBottomSheet")
    }

    /**
     * Releases both players, then logs an exit only when the fragment is really leaving and not on
     * the last page.
     */
    override fun onDestroy() {
        super.onDestroy()
        backgroundMusicPlayer?.release();
        voicePlayer?.release();

        val isChangingConfigs = activity?.isChangingConfigurations == true
        val shouldTrack = shouldTrackExit(
            isChangingConfigs = isChangingConfigs,
            wasRemoving = isRemoving,
            isFinishing = activity?.isFinishing == true
        )
        if (shouldTrack) {
            // scenesAdapter stays uninitialized when onViewCreated returned early, at the read
            // failure or the premium gate, so both are checked before use.
            if (::pager.isInitialized && ::scenesAdapter.isInitialized && pager.currentItem != scenesAdapter.itemCount - 1) {
                context?.applicationContext?.let {
                    val storyId = args.story.id
                    val scene = pager.currentItem + 1
                    Analytics.logEvent(
                        it,
                        "KPStoryS${storyId}ExitS$scene"
                    )
                }
            }
        }
    }

    /**
     * Disabling mutes the voice and clears currentAudioUrl. Enabling while the voice player is
     * idle calls playVoice with the current line, and because the URL was cleared, this rebuilds
     * the player and plays the line again.
     */
    override fun onFavoriteToggled(enabled: Boolean) {
        setVoiceVolume(enabled)
        if (!enabled) {
            currentAudioUrl = null
        } else {
            val voice = voicePlayer
            if (voice != null && !voice.isPlaying) {
                val index = scenesAdapter.textIndices.getOrPut(pager.currentItem) { 0 }
                playVoice(scenesAdapter.getScene(pager.currentItem).audioUrls[index])
            }
        }
    }

    /**
     * This is where the background music first starts, since startBackgroundMusic only prepares
     * it.
     */
    override fun onResume() {
        super.onResume()
        backgroundMusicPlayer?.let {
            if (!it.isPlaying) it.play()
        }

        voicePlayer?.let {
            if (!it.isPlaying) it.play()
        }
    }

    override fun onPause() {
        super.onPause()
        backgroundMusicPlayer?.let {
            if (it.isPlaying) it.pause()
        }

        voicePlayer?.let {
            if (it.isPlaying) it.pause()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val jsonString: String
        // If the cached story cannot be read, the fragment leaves. The nested try ignores a
        // navigation failure.
        try {
            jsonString = args.story.cacheFileFor(view.context).readText()
        } catch (e: Exception) {
            try { findNavController().navigateUp() }catch (e: Exception) {}
            return
        }

        playback = GsonBuilder().create().fromJson(
            jsonString,
            StoryPlayback::class.java
        )

        // Premium stories for users who are not premium show the purchase sheet and stop here, so
        // no adapter, music or buttons are set up.
        if (playback.accessTier == "premium" && !Analytics.isPremium(view.context)) {
            PurchaseBottomSheet.newInstance(args.story).show(childFragmentManager, "StoriesPremiumPitchBottomSheet")
            return
        }
        scenesAdapter = StoryScenesPagerAdapter(playback.scenes, requireContext())
        // Caches each page's colors and applies them at once if that page is showing.
        scenesAdapter.onImageColors = { page, colors ->
            colorsByPage[page] = colors
            if (pager.currentItem == page) {
                applyTheme(colors)
            }
        }
        // Passes new insets to the adapter and rebinds the visible page so it redraws with them.
        applyInsets(R.id.insets_root) { insets ->
            scenesAdapter.setInsets(insets)
            pager.adapter?.notifyItemChanged(pager.currentItem)
        }
        pager.adapter = scenesAdapter
        // The pager's first child is taken as its RecyclerView. turnPage uses it to find the
        // current StorySceneVH.
        pagerRecycler = pager[0] as RecyclerView
        storySubtitle.text = args.story.title
        nextButton.setOnClickListener {
            turnPage(1)
        }
        previousButton.setOnClickListener {
            turnPage(-1)
        }
        val storyId = args.story.id
        val appContext = view.context.applicationContext
        val resumePage = Analytics.getSavedPage(view.context, storyId)
        resumedFromSaved = resumePage > 0
        // savedInstanceState is null only on a fresh creation, so Start or Resume is logged once
        // per opening and not on recreation.
        if (savedInstanceState == null) {
            if (resumedFromSaved) {
                Analytics.logEventWithParams(appContext, "KPStoryS${storyId}Resume", mapOf(
                    "start_page" to resumePage.toString()
                ))
            } else {
                Analytics.logEvent(appContext, "KPStoryS${storyId}Start")
            }
        }
        startBackgroundMusic()
        speakerButton.setOnClickListener {
            Analytics.logEvent(appContext, "KPStoryS${storyId}Options")
            StoryOptionsSheet.newInstance(args.story).show(childFragmentManager, "StoryOptionsBottomSheet")
        }
        updateVolumeIcon(
            Analytics.isSoundEnabled(view.context)
        )
        // INVISIBLE, not GONE, so the button keeps its layout space.
        volumeButton.visibility =
            if (playback.backgroundMusicUrl == null)
                View.INVISIBLE
            else
                View.VISIBLE
        volumeButton.setOnClickListener {
            // Flips the stored sound setting, then logs it and updates the icon and music volume
            // to match.
            val enable = !Analytics.isSoundEnabled(view.context)
            Analytics.logEvent(appContext, "KPStoryS${storyId}V${enable}")
            Analytics.setSoundEnabled(view.context, enable)
            updateVolumeIcon(enable)
            setBackgroundMusicVolume(enable)
        }
        // Posted so the pager exists before the jump. onPageChanged is called directly, and the
        // callback is registered only afterwards, so the restored page is processed exactly once.
        view.post {
            pager.setCurrentItem(Analytics.getSavedPage(view.context, storyId), false)
            onPageChanged(pager.currentItem)
            pager.registerOnPageChangeCallback(PageChangeListener())
        }
    }

    private inner class PageChangeListener : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            onPageChanged(position)
        }
    }

    /**
     * Runs 2 s after a clip ends and turns the page only if the fragment is still resumed.
     */
    private inner class AutoAdvanceRunnable: Runnable {
        override fun run() {
            if (isResumed) {
                turnPage(1)
            }
        }
    }

    companion object {
        /**
         * Must stay ascending, because onPageChanged's forEach leaves lastMilestone at the last,
         * highest value.
         */
        private val PROGRESS_MILESTONES = listOf(25, 50, 75)

        /**
         * A configuration change never counts as an exit. Otherwise, removal or a finishing
         * activity does; for example, rotation gives false and leaving the screen gives true.
         */
        fun shouldTrackExit(
            isChangingConfigs: Boolean,
            wasRemoving: Boolean,
            isFinishing: Boolean,
        ): Boolean {
            return !isChangingConfigs && (wasRemoving || isFinishing)
        }
    }
}
