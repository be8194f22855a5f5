/*
 * Shows a purchase prompt for one story as a bottom sheet that can't be cancelled. It logs
 * analytics events and then closes the sheet only through its purchase or dismiss button. The
 * story travels in the fragment arguments so it survives recreation. Both buttons navigate back to
 * the story selection screen, and only the purchase path then asks the hosting StoriesBaseActivity
 * to start a purchase.
 */
package com.zentaza.stories.story

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zentaza.stories.StoriesBaseActivity
import com.zentaza.stories.model.Story
import app.media.Analytics
import app.media.loadColors
import res.R

internal class PurchaseBottomSheet : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(story: Story): PurchaseBottomSheet {
            return PurchaseBottomSheet().apply {
                // Sets the "story" key that onViewCreated reads back.
                arguments = Bundle().apply { putParcelable("story", story) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With back press and outside taps disabled, only the two buttons close the sheet.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_purchase, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Set the bottom sheet to be expanded
        dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let { sheet ->
            val behavior = BottomSheetBehavior.from(sheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // skipCollapsed makes a downward drag go straight past the collapsed state instead of
            // stopping half open.
            behavior.skipCollapsed = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a story argument, the view is left unbound and no event is logged.
        val story = requireArguments().getParcelable<Story>("story") ?: return

        // The story id is appended to the event name, e.g. id 7 gives
        // "KPStory_PurchasePromptedS7".
        Analytics.logEvent(view.context, "KPStory_PurchasePromptedS" + story.id)

        view.findViewById<TextView>(R.id.purchase_title).text = story.title
        view.findViewById<ImageView>(R.id.purchase_image).let {
            it.loadColors(url = story.imageUrl)
        }
        view.findViewById<View>(R.id.purchase_button).setOnClickListener {
            onPurchaseClicked(story, this, it)
        }
        view.findViewById<View>(R.id.purchase_dismiss).setOnClickListener {
            onPurchaseDismissed(story, this, it)
        }
    }

    private fun onPurchaseClicked(
        story: Story,
        purchaseSheet: PurchaseBottomSheet,
        view: View
    ) {
        Analytics.logEvent(view.context, "KPStory_PurchaseClickedS" + story.id)

        // The activity is read before dismiss(), and the cast leaves it null if the host is not a
        // StoriesBaseActivity, which then skips the purchase request.
        val activity = purchaseSheet.activity as? StoriesBaseActivity
        // The back stack is popped only when the sheet has a parent fragment; inclusive false
        // keeps story_selection as the visible destination.
        purchaseSheet.parentFragment?.let {
            val navController = NavHostFragment.findNavController(it)
            navController.popBackStack(R.id.story_selection, false)
        }

        purchaseSheet.dismiss()

        // Unlike dismissal, purchasing also asks the activity to start the purchase.
        activity?.onPurchaseRequested()
    }

    private fun onPurchaseDismissed(
        story: Story,
        purchaseSheet: PurchaseBottomSheet,
        view: View
    ) {
        // In this path the sheet is dismissed before navigating, the reverse of the purchase path.
        Analytics.logEvent(view.context, "KPStory_PurchaseDismissedS" + story.id)
        purchaseSheet.dismiss()
        purchaseSheet.parentFragment?.let {
            val navController = NavHostFragment.findNavController(it)
            navController.popBackStack(R.id.story_selection, false)
        }
    }
}
