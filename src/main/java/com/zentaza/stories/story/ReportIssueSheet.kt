/*
 * A bottom sheet that lets a parent pick one of six issue types for the current story scene and
 * send a report email. newInstance packs the story and scene details into the arguments bundle.
 * onViewCreated reads them back and keeps submit disabled until an option is checked. On submit it
 * builds the email body, logs an analytics event and passes the email to the hosting
 * StoriesBaseActivity. onStart pauses the parent StoryFragment and onDismiss resumes it, so
 * playback stays halted while the sheet is shown.
 */
package com.zentaza.stories.story

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.core.os.bundleOf
import app.media.Analytics
import app.res.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.zentaza.stories.StoriesBaseActivity
import com.zentaza.stories.model.Story

class ReportIssueSheet : BottomSheetDialogFragment() {
    override fun onStart() {
        super.onStart()
        (dialog?.findViewById<View?>(com.google.android.material.R.id.design_bottom_sheet)?.let { sheet ->
            BottomSheetBehavior.from(sheet).apply {
                // The sheet opens fully expanded each time it starts and can still be swiped away;
                // if the dialog or sheet view is absent, nothing changes.
                state = BottomSheetBehavior.STATE_EXPANDED
                isHideable = true
            }
        })
        (parentFragment as? StoryFragment)?.pauseAll()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = inflater.inflate(R.layout.fragment_report_issue, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The keys must match those written in newInstance; a missing scene_number reads as 0 and
        // missing strings become "Unknown". Without a story, no listeners are set and submit stays
        // disabled, so the sheet can only be dismissed.
        val story = requireArguments().getParcelable<Story>("story") ?: return
        val sceneNumber = requireArguments().getInt("scene_number")
        val ageGroup = requireArguments().getString("age_group", "Unknown")
        val character = requireArguments().getString("character", "Unknown")
        val language = requireArguments().getString("language", "Unknown")

        val radioGroup = view.findViewById<RadioGroup>(R.id.issue_type_group)
        val submitButton = view.findViewById<MaterialButton>(R.id.submit_report_button)

        submitButton.isEnabled = false

        // The listener only ever enables the button; it never disables it again.
        radioGroup.setOnCheckedChangeListener { _, _ ->
            submitButton.isEnabled = true
        }

        submitButton.setOnClickListener {
            // With no option checked the id is -1 and falls to else, so the click is ignored and
            // the sheet stays open.
            val issueType = when (radioGroup.checkedRadioButtonId) {
                R.id.issue_option_first -> getString(R.string.issue_type_first)
                R.id.issue_option_second -> getString(R.string.issue_type_second)
                R.id.issue_option_third -> getString(R.string.issue_type_third)
                R.id.issue_option_fourth -> getString(R.string.issue_type_fourth)
                R.id.issue_option_fifth -> getString(R.string.issue_type_fifth)
                R.id.issue_option_sixth -> getString(R.string.issue_type_sixth)
                else -> return@setOnClickListener
            }

            // Pads to at least two digits: scene 3 gives "scene_03", 12 stays "scene_12", and 123
            // gives "scene_123".
            val sceneId = String.format("scene_%02d", sceneNumber)
            // A null versionName and any lookup failure both fall back to "Unknown".
            val appVersion = try {
                requireContext().packageManager
                    .getPackageInfo(requireContext().packageName, 0)
                    .versionName ?: "Unknown"
            } catch (e: Exception) {
                "Unknown"
            }
            val locale = java.util.Locale.getDefault().toLanguageTag()

            // trimIndent removes the shared indentation and the blank first and last lines, so
            // each field starts at column zero.
            val emailBody = """
        A parent reported a Kids Place story content issue for review.

        Issue Type: $issueType

        Story ID: ${story.id}
        Story Title: ${story.title}
        Scene ID: $sceneId
        Scene Number: $sceneNumber
        Age Group: $ageGroup
        Character: $character
        Language: $language
        App Version: $appVersion
        Platform: Android
        Locale: $locale

        Please review this story scene.

        Please do not add your child's name or personal information.
    """.trimIndent()

            // For a story with id 42 the event name is "KPStoryS42Reported".
            val logTitle = "KPStoryS${story.id}Reported"
            Analytics.logEvent(requireContext(), logTitle)
            (activity as? StoriesBaseActivity)?.sendReportEmail(
                "Kids Place Story Content Report",
                emailBody
            )
            // The sheet is dismissed even when the host is not a StoriesBaseActivity and no email
            // goes out; dismissal runs onDismiss, which resumes playback.
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // This resume is the counterpart of pauseAll in onStart.
        super.onDismiss(dialog)
        (parentFragment as? StoryFragment)?.resumeAll()
    }

    companion object {
        fun newInstance(
            story: Story,
            sceneNumber: Int,
            ageGroup: String,
            character: String,
            language: String,
        ) = ReportIssueSheet()
            .apply {
                // The story is read back with getParcelable, so it must travel as a Parcelable
                // under the same "story" key.
                arguments = bundleOf(
                    "story" to story,
                    "scene_number" to sceneNumber,
                    "age_group" to ageGroup,
                    "character" to character,
                    "language" to language,
                )
            }
    }
}
