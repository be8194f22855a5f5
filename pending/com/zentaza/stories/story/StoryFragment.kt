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
import com.google.android.exoplayer2.l_2
import com.google.android.exoplayer2.m2_2
import com.google.android.exoplayer2.r_2
import com.google.android.exoplayer2.t1_2
import com.google.android.exoplayer2.upstream.c_2
import com.google.android.exoplayer2.upstream.cache.a_2
import com.google.android.material.button.MaterialButton
import com.google.gson.GsonBuilder
import com.zentaza.stories.model.Story
import jf.StoryFileLoader
import lf.BackgroundExecutors
import lf.MediaCacheProvider
import lf.StoryLanguageResolver
import lf.StoryTheme
import lf.WindowInsetsHelper
import z5.d0_2
import java.net.URI
import java.util.Locale

class StoryFragment : Fragment(), StoryOptionsSheet.Listener {

    private var backgroundMusicPlayer: r_2? = null
    private var voicePlayer: r_2? = null
    private var currentAudioUrl: String? = null
    private var lastMilestone: Int = 0
    private var resumedFromSaved = false
    private var milestoneReached = false

    private lateinit var pager: ViewPager2
    private lateinit var pagerRecycler: RecyclerView
    private lateinit var scenesAdapter: StoryScenesAdapter
    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var storySubtitle: TextView
    private lateinit var nextButton: MaterialButton
    private lateinit var previousButton: MaterialButton
    private lateinit var speakerButton: MaterialButton
    private lateinit var volumeButton: MaterialButton
    private lateinit var playback: StoryPlayback

    private val colorsByPage = mutableMapOf<Int, StoryTheme>()

    private val args: StoryFragmentArgs by navArgs()

    private val loadControl =
        l_2.a_2()
            .b(
                1000,
                1500,
                500,
                1000
            )
            .a()


    private fun buildMediaSource(url: String): d0_2 {
        val dsFactory = a_2.c_2()
            .f(MediaCacheProvider.getCache(requireContext().applicationContext))
            .h(c_2.b_2()
                .c("ExoplayerDemo"))
            .g(2)
        return d0_2.b_2(dsFactory)
            .b(t1_2.d(Uri.parse(url)))
    }

    private fun turnPage(delta: Int) {
        // Returns without doing anything if the current page's holder is not attached as a
        // ScenePageHolder.
        val holder = pagerRecycler.d0(pager.currentItem) as? ScenePageHolder
            ?: return

        val index = holder.audioIndexFor(delta)

        // -1 means this page has no further segment in that direction, so the page itself changes.
        if (index == -1) {
            if (delta > 0) {
                // Going forward from the last page leaves the story through navigation, not the
                // pager.
                if (pager.currentItem == scenesAdapter.itemCount - 1) {
                    findNavController().navigate(
                        StoryDirections.actionToNext(args.story)
                    )
                    return
                }

                pager.currentItem++
            } else {
                if (pager.currentItem == 0) {
                    findNavController().I()
                    return
                }

                // A page reached by going back that has no stored index starts at its last
                // segment, not at 0 (the default used in onPageChanged). This index also reads
                // audioUrls, so each scene needs an audio URL for every text entry.
                if (scenesAdapter.audioIndexByPage[pager.currentItem - 1] == null) {
                    scenesAdapter.audioIndexByPage[pager.currentItem - 1] = scenesAdapter.sceneAt(pager.currentItem - 1).text.lastIndex

                }
                pager.currentItem--
            }
            return
        }

        // The index is stored so that later visits to this page and re-enabling voice pick up at
        // this segment.
        scenesAdapter.audioIndexByPage[pager.currentItem] = index
        playVoice(
            playback.scenes[pager.currentItem]
                .audioUrls[index]
        )
    }

    private fun onPageChanged(position: Int) {
        val root = view ?: return
        colorsByPage[position]?.let { applyTheme(it) }

        val index =
            scenesAdapter.audioIndexByPage
                .getOrPut(position) { 0 }

        playVoice(
            playback.scenes[pager.currentItem]
                .audioUrls[index]
        )
        // The scene two pages ahead is prepared on the io executor. It gets the application
        // context, so the background work holds no view context.
        playback.scenes.getOrNull(pager.currentItem + 2)
            ?.let {
                val context = root.context.applicationContext
                BackgroundExecutors.io.execute {
                    preloadScene(context, it)
                }
            }
        val progress = (position + 1).toFloat() / scenesAdapter.itemCount.toFloat()
        StoryLanguageResolver.savePage(root.context, args.story.id, position)
        StoryLanguageResolver.saveProgress(root.context, args.story.id, progress)
        val currentProgress = ((position + 1) * 100) / scenesAdapter.itemCount
        // Only milestones above lastMilestone are logged, so each is logged once per fragment
        // instance. Example: 8 pages, position 1 gives 2 * 100 / 8 = 25 and logs 25. Position 2
        // gives 37 and logs nothing new. A jump from 0 to 75 logs 25, 50 and 75 together.
        val progressMilestones = PROGRESS_MILESTONES.filter { it <= currentProgress && it > lastMilestone }
        val skipFirstMilestone = resumedFromSaved && !milestoneReached
        // On the first call after resuming a saved page, the lowest crossed milestone is dropped.
        // Example: resuming at position 5 of 8 gives 75, crosses [25, 50, 75] and logs 50 and 75.
        val milestonesToLog = if (skipFirstMilestone) progressMilestones.drop(1) else progressMilestones
        milestoneReached = true
        milestonesToLog.forEach { milestone ->
            lastMilestone = milestone
            root.context.applicationContext?.let {
                StoryLanguageResolver.logEvent(it,"KPStoryS${args.story.id}P$milestone")
            }
        }
    }

    private fun preloadScene(
        context: android.content.Context,
        scene: Scene
    ) {
        ScenePreloader.preload(context, scene)
    }

    private fun playVoice(url: String) {
        try {
            if (url == currentAudioUrl) return
            // Parsing first means a malformed URL throws before the current voice player is
            // touched. The old player and currentAudioUrl are left as they were.
            URI(url)
            voicePlayer?.stop()
            voicePlayer?.a()
            voicePlayer = null
            voicePlayer = r_2.b_2(e2().context).g(loadControl).f()

            val mediaSource = buildMediaSource(url)
            voicePlayer?.z(mediaSource)
            voicePlayer?.y(0)
            setVoiceVolume(StoryLanguageResolver.isVoiceEnabled(requireContext()))

            voicePlayer?.c()
            // Set only after the player is built, so a failed setup can be retried with the same
            // URL.
            currentAudioUrl = url

            if (StoryLanguageResolver.isAutoAdvance(requireContext())) {
                voicePlayer?.q(object : m2_2.d_2 {
                    override fun Q(state: Int) {
                        if (state == 4) {
                            val volume = voicePlayer?.k() ?: 0f

                            // Only advance on its own while the voice is audible
                            if (volume > 0) {
                                view?.postDelayed(AutoAdvanceRunnable(), 2000L)
                            }
                        }
                    }
                })
            }

            view?.postDelayed({
                if (J0()) {
                    voicePlayer?.e()
                }
            }, 2000L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun applyTheme(theme: StoryTheme) {
        title.setTextColor(theme.textColor)
        subtitle.setTextColor(theme.textColor)
        storySubtitle.setTextColor(theme.textColor)
        activity?.let { activity -> WindowHelper.setSystemBars(activity, theme.statusBarColor, theme.navigationBarColor) }
        nextButton.setBackgroundColor(theme.backgroundColor)
        previousButton.setBackgroundColor(theme.backgroundColor)
        nextButton.iconTint = ColorStateList.valueOf(theme.textColor)
        previousButton.iconTint = ColorStateList.valueOf(theme.textColor)
        speakerButton.iconTint = ColorStateList.valueOf(theme.textColor)
        volumeButton.iconTint = ColorStateList.valueOf(theme.textColor)
    }

    private fun setVoiceVolume(enabled: Boolean) {
        voicePlayer?.d(
            if (enabled) 1f else 0f
        )
    }

    private fun setBackgroundMusicVolume(enabled: Boolean) {
        // Music runs at 0.2 of full volume, while the voice runs at 1.
        backgroundMusicPlayer?.d(
            if (enabled) 0.2f else 0f
        )
    }

    private fun updateVolumeIcon(enabled: Boolean) {
        volumeButton.setIconResource(
            if (!enabled) {
                se.b_2.d
            } else {
                se.b_2.c
            }
        )
    }


    private fun startBackgroundMusic() {
        try {
            playback.backgroundMusicUrl?.let { url ->
                URI(url)
                val context = requireContext()
                backgroundMusicPlayer = r_2.b_2(requireContext())
                    .g(loadControl)
                    .f()
                backgroundMusicPlayer?.z( buildMediaSource(url))
                backgroundMusicPlayer?.y(
                    2
                )
                setBackgroundMusicVolume(StoryLanguageResolver.isSoundEnabled(context))
                backgroundMusicPlayer?.c()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun pauseAll() {
        backgroundMusicPlayer?.b()
        voicePlayer?.b()
    }

    fun resumeAll() {
        backgroundMusicPlayer?.let {
            if (!it.v()) it.e()
        }

        voicePlayer?.let {
            if (!it.v()) it.e()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(se.d_2.e, container, false)
        pager = view.findViewById(se.c_2.W)
        // Pages move only through turnPage, onPageChanged and the saved-page restore, which keep
        // audioIndexByPage in step with the shown page.
        pager.isUserInputEnabled = false
        title = view.findViewById(se.c_2.k0)
        subtitle = view.findViewById(se.c_2.e0)
        storySubtitle = view.findViewById(se.c_2.f0)
        nextButton = view.findViewById(se.c_2.P)
        previousButton = view.findViewById(se.c_2.y)
        speakerButton = view.findViewById(se.c_2.U)
        volumeButton = view.findViewById(se.c_2.m0)
        return view
    }

    fun showReportDialog(story: Story) {
        // The scene number is 1-based for the report.
        val scene = pager.currentItem + 1

        // Falls back to the device language when no story language is stored.
        val storyLanguage = StoryLanguageResolver.getLanguage(requireContext()) ?: Locale.getDefault().language
        val ageGroup = playback.ageGroup ?: "Unknown"
        val category = playback.subCategory ?: playback.category ?: "Unknown"

        StoryReportCategorySheet.newInstance(
            story,
            scene,
            ageGroup,
            category,
            storyLanguage,
        ).S2(U(), "StoryReportCategoryBottomSheet")
    }

    override fun f1() {
        super.f1()
        backgroundMusicPlayer?.a();
        voicePlayer?.a();

        val isChangingConfigs = activity?.isChangingConfigurations == true
        val shouldTrack = shouldTrackExit(
            isChangingConfigus = isChangingConfigs,
            wasRemoving = P0(),
            isFinishing = activity?.isFinishing == true
        )
        if (shouldTrack) {
            // onViewCreated can return early on a load failure or the premium pitch, leaving these
            // lateinit fields unset. Reading them unchecked would throw here. Leaving from the
            // last page is not logged as an exit.
            if (::pager.isInitialized && ::scenesAdapter.isInitialized && pager.currentItem != scenesAdapter.itemCount - 1) {
                context?.applicationContext?.let {
                    val action = args.story.id
                    val scene = pager.currentItem + 1
                    StoryLanguageResolver.logEvent(
                        it,
                        "KPStoryS${action}ExitS$scene"
                    )
                }
            }
        }
    }

    override fun onVoiceToggled(enabled: Boolean) {
        setVoiceVolume(enabled)
        if (!enabled) {
            // Clearing the URL lets playVoice accept the same URL again when voice is re-enabled,
            // instead of returning early.
            currentAudioUrl = null
        } else {
            val voice = voicePlayer
            if (voice != null && !voice.v()) {
                val index = scenesAdapter.audioIndexByPage.getOrPut(pager.currentItem) { 0 }
                playVoice(scenesAdapter.sceneAt(pager.currentItem).audioUrls[index])
            }
        }
    }

    override fun v1() {
        super.v1()
        backgroundMusicPlayer?.let {
            if (!it.v()) it.e()
        }

        voicePlayer?.let {
            if (!it.v()) it.e()
        }
    }

    override fun w1() {
        super.w1()
        backgroundMusicPlayer?.let {
            if (it.v()) it.b()
        }

        voicePlayer?.let {
            if (it.v()) it.b()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val jsonString: String
        try {
            jsonString = StoryFileLoader.getStoryFile(args.story, view.context).readText()
        } catch (e: Exception) {
            try { findNavController().I() }catch (e: Exception) {}
            return
        }

        playback = GsonBuilder().create().fromJson(
            jsonString,
            StoryPlayback::class.java
        )

        // Returning before the adapter is built leaves the pager empty behind the pitch sheet.
        if (playback.accessTier == "premium" && !StoryLanguageResolver.isPremium(view.context)) {
            PremiumPitchSheet.newInstance(args.story).S2(U(), "StoriesPremiumPitchBottomSheet")
            return
        }
        scenesAdapter = StoryScenesAdapter(playback.scenes, requireContext())
        scenesAdapter.setOnPageColorsListener { page, colors ->
            colorsByPage[page] = colors
            // Colors may arrive for pages not yet shown. They are kept in colorsByPage and applied
            // when that page becomes current.
            if (pager.currentItem == page) {
                applyTheme(colors)
            }
        }
        WindowInsetsHelper.observeInsets(this, se.c_2.k) { insets ->
            scenesAdapter.setInsets(insets)
            pager.adapter?.n(pager.currentItem)
        }
        pager.adapter = scenesAdapter
        // This relies on the pager's first child being a RecyclerView. That child is only read
        // after the adapter is set.
        pagerRecycler = pager[0] as RecyclerView
        storySubtitle.text = args.story.title
        nextButton.setOnClickListener {
            turnPage(1)
        }
        previousButton.setOnClickListener {
            turnPage(-1)
        }
        val action = args.story.id
        val appContext = view.context.applicationContext
        val resumePage = StoryLanguageResolver.getSavedPage(view.context, action)
        // A saved page of 0 counts as a fresh start, not a resume.
        resumedFromSaved = resumePage > 0
        // Start and resume are logged only on a first creation, not when the fragment is recreated
        // from saved state.
        if (savedInstanceState == null) {
            if (resumedFromSaved) {
                StoryLanguageResolver.logEventWithParams(appContext, "KPStoryS${action}Resume", mapOf(
                    "start_page" to resumePage.toString()
                ))
            } else {
                StoryLanguageResolver.logEvent(appContext, "KPStoryS${action}Start")
            }
        }
        startBackgroundMusic()
        speakerButton.setOnClickListener {
            StoryLanguageResolver.logEvent(appContext, "KPStoryS${action}Options")
            StoryOptionsSheet.newInstance(args.story).S2(U(), "StoryOptionsBottomSheet")
        }
        updateVolumeIcon(
            StoryLanguageResolver.isSoundEnabled(view.context)
        )
        volumeButton.visibility =
            if (playback.backgroundMusicUrl == null)
                View.INVISIBLE
            else
                View.VISIBLE
        volumeButton.setOnClickListener {
            val enable = !StoryLanguageResolver.isSoundEnabled(view.context)
            StoryLanguageResolver.logEvent(appContext, "KPStoryS${action}V${enable}")
            StoryLanguageResolver.setSoundEnabled(view.context, enable)
            updateVolumeIcon(enable)
            setBackgroundMusicVolume(enable)
        }
        // onPageChanged runs here directly for the initial page. The listener is added only
        // afterwards.
        view.post {
            pager.k(StoryLanguageResolver.getSavedPage(view.context, action), false)
            onPageChanged(pager.currentItem)
            pager.h(PageChangeListener())
        }
    }

    private inner class PageChangeListener : ViewPager2.i_2() {
        override fun c(position: Int) {
            super.c(position)
            onPageChanged(position)
        }
    }

    private inner class AutoAdvanceRunnable: Runnable {
        override fun run() {
            if (J0()) {
                turnPage(1)
            }
        }
    }

    companion object {
        private val PROGRESS_MILESTONES = listOf(25, 50, 75)

        fun shouldTrackExit(
            isChangingConfigus: Boolean,
            wasRemoving: Boolean,
            isFinishing: Boolean,
        ): Boolean {
            // A configuration change is never an exit. Otherwise, being removed or finishing is
            // enough.
            return !isChangingConfigus && (wasRemoving || isFinishing)
        }
    }
}
