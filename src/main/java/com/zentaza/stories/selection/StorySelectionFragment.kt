/*
 * Shows the stories of one character, passed in through navigation arguments, as a horizontal list
 * and hands story taps to a view model shared across the story graph. onCreateView inflates the
 * layout, sets every lateinit view, the adapter and the button listeners. onViewCreated fills the
 * header from the arguments and then observes three streams on the view lifecycle. Catalog updates
 * are narrowed to the chosen character's stories and given to the adapter. Story taps are logged
 * and sent to the view model, and a NavigateToStory event from that model moves on to the precache
 * destination.
 */
package com.zentaza.stories.selection

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentaza.stories.StoriesNavigationViewModel
import com.zentaza.stories.StoriesUiEvent
import dalnolor.tasks.SpacingItemDecoration
import com.zentaza.stories.model.Character
import com.zentaza.stories.model.Story
import com.zentaza.stories.story.setSystemBarsColor
import app.media.Analytics
import app.media.Resource
import app.media.applyInsets
import app.media.loadColors
import com.zentaza.stories.R

class StorySelectionFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var linearLayoutManager: androidx.recyclerview.widget.LinearLayoutManager
    private lateinit var storyAdapter: StorySelectionAdapter
    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var image: ImageView
    /**
     * navGraphViewModels ties this instance to the back stack entry of storyNavGraph, so every
     * destination in that graph sees the same catalog and events.
     */
    private val navigationViewModel by navGraphViewModels<StoriesNavigationViewModel>(R.id.storyNavGraph)
    private val navArgs: StorySelectionFragmentArgs by navArgs()

    companion object {
        private fun onPrevClick(
            fragment: StorySelectionFragment,
            view: View,
            v1: View
        ) {
            // At the start of the list the button leaves the screen instead of scrolling.
            (fragment.recyclerView.computeHorizontalScrollOffset()).let {
                if (it == 0) {
                    Navigation.findNavController(view)
                        .popBackStack()
                } else {
                    // Anywhere past the left edge, the button scrolls back by one step instead.
                    fragment.scrollByPages(-1)
                }
            }
        }

        private fun onNextClick(
            fragment: StorySelectionFragment,
            v: View
        ) {
            // Forward scrolling has no end check, because the RecyclerView stops by itself once
            // the last item is fully shown.
            fragment.scrollByPages(1)
        }

        // Passing false as inclusive pops everything above the graph's start destination but keeps
        // that destination on the stack.
        private fun onBackClick(
            view: View,
            v: View
        ) {
            // Returns to the start destination of the current graph.
            Navigation.findNavController(view).let { nc ->
                nc.popBackStack(nc.graph.startDestinationId, false)
            }
        }

        private fun handleNavEvent(fragment: StorySelectionFragment,
            it: StoriesUiEvent) {
            it.let { event ->
                if (event is StoriesUiEvent.NavigateToStory) {
                    val action = StorySelectionFragmentDirections
                        .actionStoriesSelectionToPreccache(event.story)
                    val navController = fragment.findNavController()
                    // Only navigate when the action is reachable from the current destination.
                    if (navController.currentDestination?.getAction(action.actionId) != null) {
                        // navigate throws if the action is unknown at the current destination, so
                        // an event that arrives after leaving this screen is ignored.
                        navController.navigate(action)
                    }
                }
            }
        }

        private fun onStoryClicked(
            context: Context,
            fragment: StorySelectionFragment,
            story: Story
        ) {
            // The event name ends with the story id: a story with id 7 logs "KPStoryS7".
            Analytics.logEvent(context, "KPStoryS${story.id}")
            // No navigation happens here; this fragment moves on only when handleNavEvent gets a
            // NavigateToStory event.
            fragment.navigationViewModel.selectStory(story)
        }

        // Error keeps no details and Empty passes through, so only Success carries the narrowed
        // list.
        private fun selectCharacterStories(
            fragment: StorySelectionFragment,
            it: Resource<List<Character>>
        ) = when (it) {
            is Resource.Error -> Resource.Error()
            Resource.Empty -> Resource.Empty
            is Resource.Success -> {
                val character = fragment.navArgs
                    .character
                // The match uses Character equality against the navigation argument; if nothing
                // matches, first throws NoSuchElementException.
                val stories = it.data.first { item -> item == character }.stories
                Resource.Success(stories)
            }
        }

        private fun renderStories(
            fragment: StorySelectionFragment,
            state: Resource<List<Story>>
        ) {
            // Error and Empty leave whatever list the adapter already shows.
            when (state) {
                is Resource.Error -> {
                }
                Resource.Empty -> {
                }
                is Resource.Success -> {
                    fragment.storyAdapter.submitList(state.data)
                }
            }
        }
    }

    /**
     * The distance is the step dimension in pixels times the page count, cut to an Int: a 320 px
     * step with i = -1 scrolls 320 px to the left.
     */
    private fun scrollByPages(i: Int) {
        ((resources.getDimension(
            R.dimen.story_scroll_step
        ) * i).toInt()).let {
            recyclerView.smoothScrollBy(it, 0, DecelerateInterpolator())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_story_selection,
            container,
            false
        )
        title = view.findViewById<TextView>(R.id.title)
        subtitle = view.findViewById<TextView>(R.id.subtitle)
        image = view.findViewById<ImageView>(R.id.image)
        storyAdapter = StorySelectionAdapter()
        recyclerView = view.findViewById(R.id.recycler_view)
        // Horizontal and not reversed, so a scroll offset of 0 means the left edge that
        // onPrevClick checks.
        linearLayoutManager = androidx.recyclerview.widget.LinearLayoutManager(
            view.context,
            androidx.recyclerview.widget.RecyclerView.HORIZONTAL,
            false
        )
        recyclerView.layoutManager = linearLayoutManager
        // Spacing is read as a pixel dimension and cut to whole pixels.
        recyclerView.addItemDecoration(
            SpacingItemDecoration(
                recyclerView.resources.getDimension(
                    R.dimen.story_item_spacing
                ).toInt()
            )
        )
        recyclerView.adapter = storyAdapter
        view.findViewById<View>(R.id.previous_button)
            .setOnClickListener { onPrevClick(this, view, it) }
        view.findViewById<View>(R.id.next_button)
            .setOnClickListener { onNextClick(this, it) }
        view.findViewById<View>(R.id.close_button)
            .setOnClickListener { onBackClick(view, it) }
        // Runs only while the fragment is attached to an activity, when one is present.
        activity?.also {
            it.setSystemBarsColor(
                Color.TRANSPARENT,
                true
            )
        }
        return view
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        applyInsets()
        title.text =
            navArgs.character.title
        subtitle.text =
            navArgs.character.description
        image.loadColors(
            navArgs.character.heroImageUrl
        )

        // The click observer captures the application context, not the view's, so logging does not
        // hold on to the view's context.
        val context = view.context.applicationContext
        // Observing with viewLifecycleOwner drops these observers when the view is destroyed, so a
        // recreated view does not add duplicates.
        storyAdapter.clickEvents.observe(
            viewLifecycleOwner,
            Observer { story: Story ->
                onStoryClicked(
                    context,
                    this,
                    story
                )
            }
        )
        // Each catalog emission is narrowed again to this character's stories before rendering.
        navigationViewModel.catalogState
            .map { selectCharacterStories(this, it) }
            .observe(viewLifecycleOwner, Observer { renderStories(this, it) })
        navigationViewModel.navigationEvents
            .observe(viewLifecycleOwner,
                Observer {
                    handleNavEvent(this, it)
                }
            )
    }
}
