/*
 * Shows the onboarding list of permissions the app needs, counts how many are granted, and enables
 * the continue button only when every listed item is granted. onCreateView inflates the layout,
 * wires the buttons and attaches a PermissionAdapter, and onViewCreated observes the adapter's
 * permissionClicks so each tapped item goes to resolvePermission. That method opens the matching
 * settings screen. Coming back from settings runs onResume, which rebuilds the list from the
 * current device state so newly granted items show as enabled. The continue button either finishes
 * a hosting PermissionActivity with RESULT_OK or navigates on to the app management screen.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.dalnolor.zentaza.PermissionActivity
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.activities.WebViewActivity
import com.dalnolor.zentaza.controllers.devicecritical.DeviceCriticalSettingsController
import app.model.Permission
import app.insets.PrivacyPolicyOpener

/**
 * Displays configuration options depending on the current state of the app.
 * Critical settings are blocking and the user can't move ahead unless those
 * are set.
 */
class PermissionsFragment : Fragment() {

    /**
     * Lazy, so the lookup waits until a view exists; it is read only from the setup button's click
     * listener, which can fire only after onCreateView.
     */
    private val navController by lazy {
        requireView().findNavController()
    }

    // Looked up on each use: the view is made anew when the fragment comes back from the back stack.
    private val permissionCountView: TextView
        get() = requireView().findViewById(R.id.permission_count)

    /**
     * Looked up on each use for the same reason as the count view.
     */
    private val setupAppsButton: Button
        get() = requireView().findViewById(R.id.setup_apps)

    /**
     * Set in onCreateView so that onViewCreated and onResume can reach the adapter; it is null
     * before the view is created.
     */
    private var permissionsAdapter: PermissionAdapter? = null

    /**
     * The help page gets the device manufacturer, model and SDK level as query parameters and
     * opens in the app's WebViewActivity; any failure is logged rather than thrown.
     */
    private fun openPermissionHelp(view: View) {
        try {

            val uri = Uri.parse("https://vendor.example/app-permissions/")
                .buildUpon()
                .appendQueryParameter("manufacturer", Build.MANUFACTURER)
                .appendQueryParameter("model", Build.MODEL)
                .appendQueryParameter("sdk", Build.VERSION.SDK_INT.toString())
                .build()

            val intent = Intent(view.context, WebViewActivity::class.java).apply {
                data = uri
            }
            startActivity(intent)
        } catch (e: Exception) {
            Utility.logError("Error launching permission help", TAG, e)
        }
    }

    /**
     * Asks the package manager whether any activity handles the usage access settings intent; it
     * returns false when none does or when the check throws, and the exception is reported.
     */
    private fun isUsageAccessActivityAvailable(): Boolean {
        var available = false
        try {
            val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            available =
                intent.resolveActivity(requireContext().packageManager) != null
        } catch (e: Exception) {
            Utility.reportException("isAppUsageAccessActivityAvailable", TAG, e, true)
        }
        return available
    }

    private fun isHostedInPermissionActivity(): Boolean {
        return activity is PermissionActivity
    }

    /**
     * Dispatches on the permission id: "1" is usage access, "2" is the overlay permission, and any
     * other id goes to DeviceCriticalSettingsController. Blocking is switched off before any
     * settings screen opens.
     */
    private fun resolvePermission(permission: Permission) {
        try {
            Utility.setBlockingEnabled(false)

            if (permission.id == "1") {
                // usage access

                if (isUsageAccessActivityAvailable()) {
                    Utility.logEvent("UsageAccessRequested")
                    try {
                        // Request code 11 is matched in onActivityResult; if the launch still
                        // throws after the intent resolved, the dialog is the fallback.
                        startActivityForResult(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 11)
                    } catch (ex: Exception) {
                        showUsageAccessDialog()
                    }
                } else {
                    showUsageAccessDialog()
                }
            } else if (permission.id == "2") {

                // show display overlay setting

                Utility.logEvent("SystemOverlayRequested")
                // The package URI opens the overlay setting for this app; request code 12 is
                // matched in onActivityResult.
                startActivityForResult(
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + requireContext().packageName)
                    ), 12
                )

            } else {
                val activity = requireActivity()
                DeviceCriticalSettingsController.openPermissionSettings(activity, permission)
            }
        } catch (e: Exception) {
            Utility.logError("Error resolving permission", TAG, e)
        }
    }

    /**
     * Builds the items in a fixed order: usage access always, the overlay permission only when
     * hasEnoughRam is true, then the controller's critical permissions. It returns null when the
     * fragment is not attached. Example: usage access granted, overlay not granted and one
     * critical permission gives three items with one enabled.
     */
    private fun buildPermissionItems(): MutableList<Permission>? {
        val context = this.context ?: return null
        val permissions = mutableListOf<Permission>()
        val appUsagePermission = Permission(
            "1",
            context.getString(R.string.usage_access_title),
            context.getString(R.string.usage_access_subtitle),
            requireContext().getString(R.string.usage_access_summary)
        )
        // enabled means granted, so usage access counts as granted once it is no longer needed.
        appUsagePermission.enabled = !Utility.isUsageAccessNeeded(context)

        permissions.add(appUsagePermission)

        if (Utility.hasEnoughRam(requireContext())) {
            val permission = Permission(
                "2",
                requireContext().getString(R.string.system_window_permission_title),
                requireContext().getString(R.string.system_window_permission_subtitle),
                requireContext().getString(R.string.system_window_access_summary)
            )

            // On devices that fail the RAM check this item is absent, so it cannot hold the setup
            // button disabled.
            permission.enabled = Utility.canDrawOverlays(requireContext())
            permissions.add(permission)
        }

        val list = DeviceCriticalSettingsController.getCriticalPermissions(context)
        if (list.isNotEmpty()) {
            permissions.addAll(list)
        }
        return permissions
    }

    /**
     * Sends the user to the main Settings screen; request code 0 matches no branch in
     * onActivityResult, so no event is logged.
     */
    private fun showUsageAccessDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.usage_access_title)
        builder.setMessage(R.string.usage_access_summary_not_enabled)
        builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
            dialog.dismiss()
            startActivityForResult(Intent(Settings.ACTION_SETTINGS), 0)
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Only logs which settings screen returned; the list itself is refreshed in onResume, which
     * runs after the user comes back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        val event = when (requestCode) {
            11 -> {
                "RequestUsageStatsReturned"
            }
            12 -> {
                "DisplayOverOtherAppsReturned"
            }
            else -> {
                null
            }
        }

        if(event != null) {
            Utility.logEvent(event)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentView = inflater.inflate(R.layout.onboarding_permissions, container, false)

        // Inside PermissionActivity the button ends that activity with RESULT_OK; during
        // onboarding it moves to the app management screen, and navigation errors are logged.
        fragmentView.findViewById<View>(R.id.setup_apps).setOnClickListener {
            if (isHostedInPermissionActivity()) {
                val activity = requireActivity()
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } else {
                try {
                    navController.navigate(R.id.action_permissionsFragment_to_manageAppsFragment)
                } catch (e: Exception) {
                    Utility.logError("Error navigating", TAG, e)
                }
            }
        }
        fragmentView.findViewById<View>(R.id.help).setOnClickListener {
            openPermissionHelp(it)
        }

        fragmentView.findViewById<View>(R.id.privacy_policy).setOnClickListener {
            val activity = requireActivity() as AppCompatActivity
            PrivacyPolicyOpener.openPrivacyPolicy(activity)
        }

        val permissionsRecyclerView =
            fragmentView.findViewById<RecyclerView>(R.id.permissions_recyclerview)
        // The list sits inside the page's scrolling layout, so it does not scroll on its own.
        permissionsRecyclerView.isNestedScrollingEnabled = false
        permissionsRecyclerView.addItemDecoration(
            SpacingItemDecoration(
                permissionsRecyclerView
                    .resources
                    .getDimension(R.dimen.keyline_4)
                    .toInt()
            )
        )
        val permissionsAdapter = PermissionAdapter()
        permissionsRecyclerView.adapter = permissionsAdapter
        this.permissionsAdapter = permissionsAdapter
        return fragmentView
    }

    /**
     * Runs again each time the user returns from a settings screen, so the count and button follow
     * the latest grants. Example: 2 of 3 enabled shows "2 / 3" with the button disabled. A null
     * list counts as 0 of 0, which leaves the button enabled.
     */
    override fun onResume() {
        super.onResume()
        val permissions = buildPermissionItems()

        permissionsAdapter?.submitList(permissions)

        val enabledCount = permissions?.count {
            it.enabled == true
        } ?: 0

        val total = permissions?.size ?: 0

        setupAppsButton.isEnabled = enabledCount == total
        permissionCountView.text = "$enabledCount / $total"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The label depends on the host: OK inside PermissionActivity, setup apps during
        // onboarding.
        setupAppsButton.text =
            getString(if (isHostedInPermissionActivity()) R.string.ok else R.string.setup_apps)
        // Tied to viewLifecycleOwner, so the observer is removed with the view and a recreated
        // view does not end up with two observers.
        permissionsAdapter?.permissionClicks?.observe(viewLifecycleOwner, Observer {
            resolvePermission(it)
        })
    }

    companion object {
        private const val TAG = "PermissionsFragment"
    }
}
