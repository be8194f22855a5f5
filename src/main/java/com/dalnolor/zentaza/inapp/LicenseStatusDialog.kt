/*
 * Bottom sheet showing the current license: its icon, greyed out if the license has expired, plus
 * its name and description. A purchase button appears only when needsPurchase is true. The button
 * dismisses the sheet and opens InAppStartUpActivity, flagged as an upgrade for ZentaZa licenses.
 * A link opens the cancellation policy page through GoogleTranslateLauncher.
 */
package com.dalnolor.zentaza.inapp

import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility

class LicenseStatusDialog : BottomSheetDialogFragment() {

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.license_bottomsheet_dialog, container, false)
        Utility.trackPageView("LicenseStatusDialog", this.requireContext())

        val context = this.requireContext()
        // The same license object drives every field below, so the icon, text and button agree.
        val license = currentLicense(context)

        // The !! calls throw if the layout lacks one of these ids.
        val imageView = view.findViewById<ImageView>(R.id.logo)!!
        // Any exception while getting the icon or its drawable hides the image, and the rest of
        // the sheet still shows.
        try {
            val iconRes = license.getLicenseIcon()
            imageView.setImageDrawable(ContextCompat.getDrawable(this.requireContext(), iconRes))
            if (license.isExpired()) {
                val matrixGrey = ColorMatrix()
                // A saturation of 0 drops all colour, leaving the icon in greyscale.
                matrixGrey.setSaturation(0f)

                val filterGrey = ColorMatrixColorFilter(matrixGrey)
                imageView.setColorFilter(filterGrey)
            }

        } catch (_: Exception) {
            imageView.visibility = View.GONE
        }

        view.findViewById<TextView>(R.id.title)!!.text = license.getLicenseName(this.requireContext())
        view.findViewById<TextView>(R.id.subtitle)!!.text = license.describeLicense(this.requireContext())

        val submit = view.findViewById<Button>(R.id.submit)!!

        // The listener is set only when a purchase is needed. When hidden, the button has no
        // listener.
        if(license.needsPurchase()){
            submit.setOnClickListener {
                onSubmitClick(license,it)
            }
            submit.visibility = View.VISIBLE
        }else{
            submit.visibility = View.GONE
        }
        // Despite the view's id, this link opens the subscription cancellation policy page.
        view.findViewById<TextView>(R.id.tvPrivacyPolicy)!!.setOnClickListener {
            onPrivacyPolicyClick(view,it)
        }
        return view
    }

    private fun onPrivacyPolicyClick(
        view: View,
        it: View
    ) {
        val submit = view.findViewById<View>(R.id.submit)!!
        view.visibility = if (submit.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        // Errors from opening the page are logged under the "lbs" tag instead of crashing the
        // dialog.
        try {
            it.context.let { it1 ->
                GoogleTranslateLauncher.openTranslatedPage(
                    it1,
                    "https://company.example/subscription-cancellation-policy/",
                    R.string.cancellation_policy
                )
            }
        } catch (e: Exception) {
            Utility.logError("Cancellation policy error: ", "lbs", e)
        }
    }

    private fun onSubmitClick(
        license: License,
        it:View
    ) {
        dismiss()
        // A current ZentaZa license opens the in-app flow as an upgrade.
        startInAppActivity(license is License.ZentaZa)
    }

    private fun startInAppActivity(isForUpgrade: Boolean) {
        // The fragment's context is used because the sheet was dismissed just before this call.
        val intent = Intent(this.requireContext(), InAppStartUpActivity::class.java)
        // Sent as a boolean extra under the key IS_FOR_UPGRADE.
        intent.putExtra("IS_FOR_UPGRADE", isForUpgrade)
        this.startActivity(intent)
    }
}
