/*
 * Shows a bottom sheet of story options with a favorite toggle and a details entry. While the
 * sheet is showing, the parent StoryFragment is held paused: onStart calls pauseAll and onDismiss
 * calls resumeAll. Toggling flips a flag stored through Analytics, logs an event, tells a parent
 * that implements FavoriteListener, and closes the sheet. The details entry hands the story to the
 * hosting StoriesBaseActivity.
 */
package com.zentaza.stories.story

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zentaza.stories.StoriesBaseActivity
import com.zentaza.stories.model.Story
import app.media.Analytics
import res.R

class StoryOptionsSheet : BottomSheetDialogFragment() {

    interface FavoriteListener {
        fun onFavoriteToggled(isFavorite: Boolean)
    }

    companion object {
        /**
         * The story travels as a Parcelable fragment argument, so it is still there if the
         * fragment is recreated. onViewCreated reads it back from the same key.
         */
        fun newInstance(story: Story): StoryOptionsSheet {
            return StoryOptionsSheet().apply {
                arguments = Bundle().apply {
                    putParcelable("story", story)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.story_options_sheet, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (parentFragment as? StoryFragment)?.resumeAll()
    }

    override fun onStart() {
        super.onStart()
        // Opens the sheet fully expanded. With skipCollapsed set, dragging it down dismisses it
        // instead of stopping at a collapsed height.
        dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let {
            BottomSheetBehavior.from(it).apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                skipCollapsed = true
            }
        }
        (parentFragment as? StoryFragment)?.pauseAll()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the argument is absent, the view is left without labels or click handlers.
        val story = requireArguments().getParcelable<Story>("story") ?: return

        val favoriteIcon = view.findViewById<ImageView>(R.id.favoriteIcon)
        val favoriteText = view.findViewById<TextView>(R.id.favoriteText)

        val isFavorite = Analytics.isVoiceEnabled(requireContext())
        favoriteIcon.setImageResource(
            if (isFavorite) R.drawable.ic_favorite_filled else R.drawable.ic_favorite_outline
        )
        favoriteText.text = if (isFavorite)
            getString(R.string.remove_from_favorites)
        else
            getString(R.string.add_to_favorites)

        view.findViewById<View>(R.id.favoriteButton).setOnClickListener { v ->
            toggleFavorite(story, v)
        }

        view.findViewById<View>(R.id.detailsButton).setOnClickListener { v ->
            openStoryDetails(story, v)
        }
    }

    private fun toggleFavorite(story: Story, view: View) {
        // Inverts the value stored at click time, not the value shown when the sheet opened. The
        // event name joins the story id and the new value; for example, story 7 turning on logs
        // KPStoryS7Strue.
        val isFavorite = !Analytics.isVoiceEnabled(view.context)
        Analytics.setVoiceEnabled(view.context, isFavorite)
        Analytics.logEvent(view.context.applicationContext,
            "KPStoryS${story.id}S${isFavorite}")
        (parentFragment as? FavoriteListener)?.onFavoriteToggled(isFavorite)
        // Dismissing runs onDismiss, so the parent StoryFragment resumes after every toggle.
        dismiss()
    }

    /**
     * When the host activity is not a StoriesBaseActivity, this only closes the sheet.
     */
    private fun openStoryDetails(story: Story, view: View) {
        (activity as? StoriesBaseActivity)?.onReportRequested(story)
        dismiss()
    }
}
