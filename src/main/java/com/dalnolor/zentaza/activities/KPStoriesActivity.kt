/*
 * Handles the story screen's requests to mail a report, buy an upgrade and report a story. A
 * report email is sent as a mailto intent carrying the subject and body, after each app that can
 * take it is passed to PackageGrants. Purchase and report requests both go through
 * PinDialogFragment. Its callback closes the dialog and checks the entry with Utility.validatePin.
 * Only on success does it open the upgrade screen or the current StoryFragment's report dialog.
 */
package com.dalnolor.zentaza.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.navigation.fragment.NavHostFragment
import app.base.PinDialogFragment
import com.zentaza.stories.StoriesBaseActivity
import com.zentaza.stories.model.Story
import com.zentaza.stories.story.StoryFragment
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.inapp.InAppStartUpActivity
import permissions.PackageGrants

class KPStoriesActivity : StoriesBaseActivity() {

    override fun sendReportEmail(subject: String, body: String) {
        // Uri.encode percent-encodes the subject and body so that spaces, & or ? in them cannot
        // break the query; the same texts are also put as extras.
        val uri = Uri.parse(
            "mailto:support@helpdesk.example" +
                    "?subject=${Uri.encode(subject)}" +
                    "&body=${Uri.encode(body)}"
        )

        val intent = Intent(Intent.ACTION_SENDTO, uri).apply {
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }

        // Only activities that can handle this implicit intent are listed, and each one's package
        // is passed to PackageGrants.grant with 5. With no match the loop does nothing, and the
        // start below throws ActivityNotFoundException, which the toast reports.
        val info = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resInfo in info) {
            PackageGrants.grant(this, resInfo.activityInfo.packageName, 5)
        }
        try {
            // Started with request code 9999; onActivityResult only passes results on to super, so
            // nothing here reads them.
            startActivityForResult(intent, 9999)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                this,
                "No email app found. Please contact support@helpdesk.example.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onPurchaseRequested() {
        // Logged as soon as the purchase is requested, whether or not the PIN check later passes.
        Utility.logEvent("KPStory_PurchaseStarted")
        // Asks for the grown-up password before continuing
        PinDialogFragment.newInstance(
            { pinDialog, pin, isSocialAuth, isBiometric ->
                startUpgradeIfAllowed(
                    pinDialog,
                    pin,
                    isSocialAuth,
                    isBiometric
                )
            }, true
        ).show(
            supportFragmentManager,
            ""
        )
    }

    override fun onReportRequested(story: Story) {
        // Asks for the grown-up password before continuing
        PinDialogFragment.newInstance(
            { pinDialog, pin, isSocialAuth, isBiometric ->
                showStoryAfterAuth(
                    story,
                    pinDialog,
                    pin,
                    isSocialAuth,
                    isBiometric
                )
            }, true
        ).show(
            supportFragmentManager,
            ""
        )
    }

    /**
     * The upgrade screen opens only when validatePin returns true. A wrong password ends here
     * with nothing started.
     */
    private fun startUpgradeIfAllowed(
        dialog: PinDialogFragment,
        pass: String,
        isSocialAuth: Boolean,
        isBiometric: Boolean
    ) {
        // Closed before the check, so a failed entry offers no retry in this dialog.
        dialog.dismiss()
        // isSocialAuth is passed negated; isBiometric goes through unchanged.
        if (Utility.validatePin(
                pass,
                applicationContext,
                !isSocialAuth,
                true,
                isBiometric
            )
        ) {
            startActivity(
                Intent(
                    this,
                    InAppStartUpActivity::class.java
                ).putExtra("IS_FOR_UPGRADE", true)
            )
        }
    }

    /**
     * Same check as startUpgradeIfAllowed. On success the report dialog opens only if the nav
     * host's primary navigation fragment is a StoryFragment. A missing host, no primary fragment
     * or another fragment type ends silently.
     */
    private fun showStoryAfterAuth(
        story: Story,
        dialog: PinDialogFragment,
        pass: String,
        isSocialAuth: Boolean,
        isBiometric: Boolean
    ) {
        dialog.dismiss()
        if (Utility.validatePin(
                pass,
                applicationContext,
                !isSocialAuth,
                true,
                isBiometric
            )
        ) {
            (supportFragmentManager.findFragmentById(
                R.id.nav_host_fragment
            ) as? NavHostFragment)?.childFragmentManager
                ?.primaryNavigationFragment?.let {
                    (it as? StoryFragment)
                        ?.showReportDialog(story)
                }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
