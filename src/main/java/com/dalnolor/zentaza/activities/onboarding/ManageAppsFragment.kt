/*
 * Onboarding step that offers to open ManageAppsActivity or to skip it. Launching starts that
 * activity for a result, and any result for that request ends onboarding. Skipping shows a dialog
 * whose OK button ends onboarding. Ending only happens when the host activity is an
 * OnboardingActivity.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.base.DialogWrapperFragment
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.activities.manage.ManageAppsActivity
import databinding.OnboardingManageAppsBinding

class ManageAppsFragment : Fragment() {

    private val binding by lazy { OnboardingManageAppsBinding.bind(requireView()) }

    private fun finishOnboarding() {
        // The safe cast makes this a no-op under any other host activity.
        val process = (activity as? OnboardingActivity)
        process?.finishOnboarding()
    }

    private fun onLaunchClicked(v: View) {
        Utility.logEvent("ManageAppsClicked")
        val intent = Intent(requireContext(), ManageAppsActivity::class.java).apply {
            // The extra lets ManageAppsActivity tell that it was opened from onboarding.
            putExtra("fromOnBoarding", true)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        // Request code 10 is the one onActivityResult checks for.
        startActivityForResult(intent, 10)
    }

    private fun onSkipClicked(v: View) {
        Utility.logEvent("ManageAppsSkipped")
        (AlertDialog.Builder(v.context)
            .setTitle(R.string.manage_apps)
            .setMessage(R.string.manageAppsAlertTitle)
            .setPositiveButton(R.string.ok) { _, _ -> finishOnboarding() }
            .create().let {
                DialogWrapperFragment.withDialog(it)
            }).show(parentFragmentManager, "")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result code for this request, cancel included, finishes onboarding.
        if (requestCode == 10) {
            finishOnboarding()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Listeners are attached to the inflated view directly; the binding property is not used
        // for this.
        val v = inflater.inflate(R.layout.onboarding_manage_aps, container, false)
        v.findViewById<View>(R.id.launch)
            .setOnClickListener(::onLaunchClicked)
        v.findViewById<View>(R.id.skip).setOnClickListener(::onSkipClicked)
        return v
    }
}
