/*
 * Shows the last wizard step. It displays a base address derived from the KP integration and lets
 * the user finish onboarding through the host WizardActivity.
 */
package com.dalnolor.zentaza.remotecontrol.onboarding_wizard

import remotecontrol.R
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dalnolor.integrations.KpIntegration
import com.dalnolor.integrations.IntegrationsHolder

class OverviewFragment : Fragment() {

    /**
     * Keeps only the scheme and authority of the string from getVersion, joined by "://", and
     * drops any path or query. Any exception while fetching or parsing returns the fixed default
     * instead.
     */
    private fun getBaseUrl(): String {
        try {
            val kpIntegration =
                IntegrationsHolder.get<KpIntegration>(IntegrationsHolder.IntegrationType.KP)
            val remoteControlUri = Uri.parse(kpIntegration.getVersion(context))
            return "${remoteControlUri.scheme}://${remoteControlUri.authority}"
        } catch (e: Exception) {
        }
        return "https://app.vendor.example/"
    }

    /**
     * Does nothing when the host is not a WizardActivity.
     */
    private fun onConcludeClicked(v: View) {
        (activity as? WizardActivity)?.concludeOnboarding()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_overview, container, false)
        view.findViewById<TextView>(R.id.base_url).text = getBaseUrl()
        view.findViewById<Button>(R.id.button_next).setOnClickListener { v ->
            onConcludeClicked(v)
        }
        return view
    }
}
