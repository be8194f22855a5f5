/*
 * Shows the disclosure step of the onboarding wizard. Its next button starts a background save to
 * the server and then moves on along the disclosure_next action in the same click, without waiting
 * for the task to finish.
 */
package com.dalnolor.zentaza.remotecontrol.onboarding_wizard

import remotecontrol.R
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.sync.SaveToServerTask

class DisclosureFragment : Fragment() {

    /**
     * Resolved on first use from the fragment's view, so it must not be read before onCreateView
     * returns; only the click handler reads it.
     */
    private val navController by lazy { createNavController() }

    private fun createNavController(): NavController {
        return Navigation.findNavController(requireView())
    }

    private fun onPrefetchClicked(v: View) {
        val applicationContext = v.context.applicationContext
        val task: AsyncTask<Int, Int, Int> = SaveToServerTask(applicationContext)
        task.execute(0, 0, 0)
        navController.navigate(R.id.disclosure_next)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_disclosure, container, false)
        view.findViewById<Button>(R.id.button_next).setOnClickListener { v ->
            onPrefetchClicked(v)
        }
        return view
    }
}
