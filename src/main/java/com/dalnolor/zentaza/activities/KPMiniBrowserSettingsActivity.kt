/*
 * Supplies the launcher's versions of the mini browser settings actions. One opens the web
 * settings page built from the browser's package id. The other opens the upgrade page with the
 * user's Firebase token appended to the URL fragment. Both open through a chooser with an empty
 * title, and the class always reports itself as the ZentaZa variant.
 */
package com.dalnolor.zentaza.activities

import android.content.Intent
import android.net.Uri
import com.dalnolor.zentaza.Utility
import com.dalnolor.mini.MiniBrowserSettingsActivity

class KPMiniBrowserSettingsActivity : MiniBrowserSettingsActivity() {
    override fun openWebSettings() {
        val browserSettingsUrlAddOn =
            Utility.getSettingsUrlAddOn("com.dalnolor.kidsafebrowser", true)
        val settingsUrl =
            Utility.getSettingsUrl(true, browserSettingsUrlAddOn)

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(settingsUrl))
        startActivity(
            Intent.createChooser(intent, "")
        )
    }

    override fun upgradeToPro() {
        val upgradeProUrl =
            "https://browser.vendor.example/login#idToken=" + Utility.getFirebaseToken(this)
        val upgradeProIntent = Intent(Intent.ACTION_VIEW, Uri.parse(upgradeProUrl))
        startActivity(
            Intent.createChooser(upgradeProIntent, "")
        )
    }

    override fun isZentaZa(): Boolean {
        return true
    }
}
