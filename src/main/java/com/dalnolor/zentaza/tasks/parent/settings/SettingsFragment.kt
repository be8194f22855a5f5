/*
 * Shows the settings screen by inflating a container layout and placing a TaskPreferencesFragment
 * inside it through the child fragment manager once the view exists.
 */
package com.dalnolor.zentaza.tasks.parent.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.res.R
import app.settings.TaskPreferencesFragment

class SettingsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    /**
     * Replace rather than add leaves a single preferences fragment in the container each time the
     * view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Put the preferences screen into the container
        childFragmentManager
            .beginTransaction()
            .replace(
                R.id.settings_container,
                TaskPreferencesFragment()
            )
            .commit()
    }
}
