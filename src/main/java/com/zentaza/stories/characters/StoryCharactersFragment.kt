/*
 * Shows the story characters in a horizontal carousel and passes user actions to a view model
 * shared across the story navigation graph. The view model's catalog state fills the adapter. Card
 * clicks are logged and sent to the view model as the selected character, and the view model's
 * navigation events become navigation actions. Observers are registered in onViewCreated, after
 * onCreateView has built the adapter they depend on.
 */
package com.zentaza.stories.characters

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentaza.stories.StoriesUiEvent
import com.zentaza.stories.R
import com.zentaza.stories.StoriesNavigationViewModel
import com.zentaza.stories.StoriesNavigationViewModelFactory
import com.zentaza.stories.model.Character
import com.zentaza.stories.story.setSystemBarsColor
import dalnolor.tasks.SpacingItemDecoration
import app.media.Analytics
import app.media.Resource
import app.media.applyInsets

class StoryCharactersFragment : Fragment() {

    /**
     * Scoped to the story navigation graph, so destinations that request it with the same graph id
     * share one instance. The factory is used only when that instance is first created.
     */
    private val viewModel by navGraphViewModels<StoriesNavigationViewModel>(R.id.storyNavGraph) {
        createViewModelFactory()
    }

    private lateinit var charactersAdapter: CharactersAdapter

    private lateinit var recyclerView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = inflater.inflate(R.layout.fragment_story_characters, container, false)

        // A new adapter is made with each view, and onViewCreated then observes the click events
        // of that new adapter.
        charactersAdapter = CharactersAdapter()

        recyclerView = layout.findViewById(R.id.recyclerView)
        linearLayoutManager = LinearLayoutManager(layout.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addItemDecoration(SpacingItemDecoration(recyclerView.resources.getDimension(R.dimen.item_spacing).toInt()))
        recyclerView.adapter = charactersAdapter

        layout.findViewById<View>(R.id.scrollPrevious).setOnClickListener(::scrollToPrevious)
        layout.findViewById<View>(R.id.scrollNext).setOnClickListener(::scrollToNext)

        layout.findViewById<View>(R.id.languageButton).setOnClickListener(::showLanguageSheet)

        layout.findViewById<View>(R.id.settingsButton).setOnClickListener { view ->
            val directions = StoriesHomeDirections.actions.actionToSettings()
            layout.findNavController().navigate(directions)
            Analytics.logEvent(view.context, "KPStorySetting")
        }

        activity?.let { it.setSystemBarsColor(Color.TRANSPARENT, true) }

        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter so the destroyed RecyclerView no longer refers to it.
        recyclerView.adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        applyInsets()

        // These observers are tied to viewLifecycleOwner, so they stop with this view and are
        // registered again if the view is recreated.
        viewModel.catalogState.observe(viewLifecycleOwner) { handleLoadState(view, it) }

        val applicationContext = view.context.applicationContext

        charactersAdapter.getCharactersLiveData().observe(viewLifecycleOwner) {
            openCharacterStory(applicationContext, it)
        }

        viewModel.navigationEvents.observe(viewLifecycleOwner) { handleNavigation(it) }
    }

    private fun scrollCarousel(direction:Int) {
        // getDimension returns pixels, and direction gives the sign. For example, a 180px item
        // width scrolls -180 for previous and 180 for next, and toInt truncates toward zero.
        val width = (direction * resources.getDimension(R.dimen.carousel_item_width)).toInt()
        recyclerView.smoothScrollBy(width, 0, DecelerateInterpolator())
    }

    private fun scrollToPrevious(view: View) = scrollCarousel(-1)

    private fun scrollToNext(view: View) = scrollCarousel(1)

    private fun showLanguageSheet(view: View) {
        val sheet = StoryLanguageDialog()
        // The callback reads the sheet's context when it fires, so requireContext expects the
        // sheet to still be attached then.
        sheet.onLanguageChanged = { selectLanguage(sheet) }
        sheet.show(parentFragmentManager, "StoryLanguageSelectionBottomSheet")
    }

    private fun selectLanguage(dialog: StoryLanguageDialog) {
        viewModel.reload(dialog.requireContext())
    }

    private fun openCharacterStory(applicationContext: Context, character: Character) {
        Analytics.logEvent(applicationContext,  "KPStory" + character.title)
        viewModel.selectCharacter(character)
    }

    /**
     * Each event type leads to one destination: the story picker or the teaser for a character, or
     * a single story.
     */
    private fun handleNavigation(it: StoriesUiEvent) {
        when (it) {
            is StoriesUiEvent.ShowStoryPicker ->  {
                val directions = StoriesHomeDirections.actions.actionToSelection(it.character)
                findNavController().navigate(directions)
            }
            is StoriesUiEvent.NavigateToStory -> {
                val directions = StoriesHomeDirections.actions.actionToStory(it.story)
                findNavController().navigate(directions)
            }
            is StoriesUiEvent.ShowCharacterEmpty -> {
                val directions = StoriesHomeDirections.actions.actionToTeaser(it.character)
                findNavController().navigate(directions)
            }
        }
    }

    private fun handleLoadState(view: View, resource: Resource<List<Character>>) {
        when(resource) {
            is Resource.Error -> {
                Toast.makeText(view.context, R.string.error_message, Toast.LENGTH_SHORT).show()
                // A load error shows a toast and then closes the whole hosting activity.
                activity?.finish()
            }
            is Resource.Success -> charactersAdapter.submitList(ArrayList(resource.data))
            Resource.Empty -> {}
        }
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        // story_id comes from the launching intent's data URI and is null if the activity was not
        // started with one.
        val storyId = activity?.intent?.data?.getQueryParameter("story_id")
        val context = requireContext().applicationContext
        return StoriesNavigationViewModelFactory(context, storyId)
    }
}
