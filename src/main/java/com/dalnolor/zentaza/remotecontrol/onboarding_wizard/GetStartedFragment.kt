/*
 * Shows the first wizard screen with two choices: the next button advances along the
 * get_started_next action, and the exit button hands the host activity to OnboardingActions.exit.
 */
package com.dalnolor.zentaza.remotecontrol.onboarding_wizard

import remotecontrol.R
import remotecontrol.OnboardingActions
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation

class GetStartedFragment : Fragment() {

    /**
     * Looked up lazily from the fragment's view, which already exists by the time the click
     * listeners can fire.
     */
    private val navController by lazy { createNavController() }

    private fun createNavController(): NavController {
        return Navigation.findNavController(requireView())
    }

    private fun onNextClicked(v: View) {
        navController.navigate(R.id.get_started_next)
    }

    private fun onExitClicked(v: View) {
        // The unchecked cast requires the host to be an AppCompatActivity; any other host, or no
        // host at all, throws here.
        OnboardingActions.exit(activity as AppCompatActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_get_started, container, false)
        view.findViewById<Button>(R.id.button_next).setOnClickListener { v ->
            onNextClicked(v)
        }
        view.findViewById<Button>(R.id.button_exit).setOnClickListener { v ->
            onExitClicked(v)
        }
        return view
    }
}
