/*
 * Shows the device's apps during onboarding so the user can select apps and set each app's
 * internet filtering to allowed, blocked or custom. The view model publishes the app list as an
 * `OperationResult` and a separate selected count; the fragment feeds both into the adapter and
 * the counter label. Adapter callbacks go back into the view model for selection, or open the
 * filter sheet. The sheet's choice goes through `applyWifiFiltering` or `enableCustomFiltering`,
 * which update `VpnFilterManager` and the view model, then redraw the row. Continue saves the
 * selected packages and their summed foreground time and then moves on; Skip opens the full manage
 * screen and refreshes the list when it returns.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.activities.manage.InternetFilterDialog
import com.dalnolor.zentaza.activities.manage.ManageAppsActivity
import com.dalnolor.zentaza.model.KidsApplication

import vpn.EventLogger
import vpn.VpnFilterManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ManageAppsFragmentB : Fragment() {

    /**
     * Created on first use and scoped to this fragment, so the same view model survives view
     * recreation; the factory gets the application context rather than the activity.
     */
    private val viewModel: ManageAppsBViewModel by lazy {
        val appContext = requireContext().applicationContext as Application
        ViewModelProvider(
            this,
            ManageAppsViewModelFactory(appContext)
        )[ManageAppsBViewModel::class.java]
    }
    private var recyclerView: RecyclerView? = null

    /**
     * The fragment keeps this one adapter across view recreation, which is why `onDestroyView`
     * detaches it from the old `RecyclerView`.
     */
    private val adapter: ManageAppsOnboardingAdapter by lazy {
        ManageAppsOnboardingAdapter(
            onClickListener = { app -> viewModel.toggleSelection(app) },
            onWifiClick = { app, isBrowser ->
                showInternetFilterSheet(
                    app,
                    isBrowser
                )
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.onboarding_manage_apps_v2, container, false)
        val btn = v.findViewById<Button>(R.id.launch)
        // When time-limit onboarding is off, the button reads as a plain continue; otherwise the
        // layout's own label stays.
        if (!Utility.isTimeLimitOnboardingEnabled(btn.context)) {
            btn.text = getString(R.string.continue_btn)
        }
        btn.setOnClickListener { onContinueClicked() }
        v.findViewById<View>(R.id.skip).setOnClickListener { skip ->
            Utility.logEvent("ManageAppsSkipped")
            OnboardingNavigator.trackEvent(skip.context, "OnbV3S03Skipped")
            val intent = Intent(requireActivity(), ManageAppsActivity::class.java)
            intent.putExtra("fromOnBoarding", true)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // Request code 10 is the one `onActivityResult` watches to reload the app list.
            startActivityForResult(intent, 10)
        }
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching here stops the long-lived adapter from holding the destroyed view's
        // `RecyclerView`.
        recyclerView?.adapter = null
        recyclerView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val appsRv = view.findViewById<RecyclerView>(R.id.apps_recyclerview)
        val search = view.findViewById<SearchView>(R.id.searchView2)
        val selection = view.findViewById<TextView>(R.id.selectionCount)
        val progress = view.findViewById<ProgressBar>(R.id.progress)

        // Must run before the fixed-size check below, because in small landscape it switches the
        // list's height to `WRAP_CONTENT`, which makes that check false.
        adjustLandscapeLayout(view, appsRv)

        val pkgs = Utility.getBrowserPackages(requireContext().packageManager)
        adapter.setPackageNames(pkgs)
        recyclerView = appsRv
        // The size is only treated as fixed when the height does not wrap the content.
        appsRv.setHasFixedSize(appsRv.layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT)
        appsRv.adapter = adapter
        (appsRv.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        // Typing is debounced: each change cancels the pending job and waits 500 ms, so typing "a"
        // then "ab" within that time filters only once, for "ab". Jobs run in the view lifecycle
        // scope and stop when the view is destroyed. Submitting filters right away.
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            private var job: Job? = null
            override fun onQueryTextChange(newText: String?): Boolean {
                job?.cancel()
                job = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    delay(500L)
                    adapter.onQueryTextChange(newText)
                }
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                adapter.onQueryTextSubmit(query)
                return true
            }
        })

        // Shared by both observers: the selected-count observer reuses the total from the latest
        // successful load, so before the first load it shows "n/0".
        var totalCount = 0
        viewModel.appsState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is OperationResult.Error -> Unit
                OperationResult.Loading -> progress.visibility = View.VISIBLE
                is OperationResult.Success -> {
                    progress.visibility = View.GONE
                    adapter.submitList(
                        state.data.items,
                        state.data.usageAvailable
                    )
                    totalCount = state.data.items.size
                    selection.text = "${state.data.selectedCount}/${totalCount}"
                }
            }
        }
        viewModel.selectedCount.observe(viewLifecycleOwner) { count ->
            selection.text = "$count/${totalCount}"
        }
        // Runs on every view creation, so the list is reloaded whenever the view is rebuilt.
        refreshApps()
    }

    private fun showInternetFilterSheet(app: KidsApplication, isBrowser: Boolean) {
        // 0: Wi-Fi allowed, 1: Wi-Fi blocked, 2: custom filtering
        val pref = if (app.isCustomFilteringEnabled) {
            2
        } else if (app.isWifiEnabled) {
            0
        } else {
            1
        }
        EventLogger.logEventPairs(
            "InternetFilterSheetOpened",
            "source" to "onboarding",
            "current" to InternetFilterDialog.toFilterName(pref),
            "is_browser" to isBrowser.toString()
        )
        // The dialog hands back the same 0/1/2 codes, and each one goes to its own handler.
        InternetFilterDialog.newInstanceWithOptions(pref, isBrowser, false) { selected ->
            when (selected) {
                0 -> applyWifiFiltering(app, true)
                1 -> applyWifiFiltering(app, false)
                2 -> enableCustomFiltering(app)
            }
        }.show(parentFragmentManager, "internet_filter")
    }

    private fun applyWifiFiltering(app: KidsApplication, checked: Boolean) {
        // Picking the state the app already has only matters when custom filtering is on; then
        // custom filtering is replaced by a plain block or allow and switched off.
        if (app.isWifiEnabled == checked) {
            if (app.isCustomFilteringEnabled) {
                VpnFilterManager.setAppVpnBlocked(requireContext(), app.packageName, !checked)
                viewModel.setCustomFilteringEnabled(app, false)
                logInternetFilterApplied(if (checked) "on" else "off", false)
                adapter.notifyPackageChanged(app.packageName)
            }
            return
        }
        // For a real change, the current Wi-Fi state is passed as `isChecked`. For example, an
        // allowed app (true) set to blocked gives `isChecked` true, which blocks it.
        onWifiToggleClicked(app, isChecked = app.isWifiEnabled)
    }

    /**
     * Sets the VPN rule first, then the view model flag, then logs; it does not redraw the row, so
     * every caller notifies the adapter itself.
     */
    private fun setCustomFiltering(app: KidsApplication, consentRequired: Boolean) {
        VpnFilterManager.setAppVpnCustom(requireContext(), app.packageName, true)
        viewModel.setCustomFilteringEnabled(app, true)
        logInternetFilterApplied("custom", consentRequired)
    }

    private fun enableCustomFiltering(app: KidsApplication) {
        if (app.isCustomFilteringEnabled) return
        // When `isVpnPrepared` returns false, custom filtering is applied at once; otherwise the
        // activity asks for VPN consent first.
        if (!VpnFilterManager.isVpnPrepared(requireActivity())) {
            setCustomFiltering(app, consentRequired = false)
            adapter.notifyPackageChanged(app.packageName)
            return
        }
        (activity as? OnboardingActivity)?.requestVpnConsent { granted ->
            if (granted) {
                setCustomFiltering(app, consentRequired = true)
            }
            // The row is redrawn whether or not consent was granted, so the sheet's choice never
            // stays on screen without the state behind it. If the host is not an
            // `OnboardingActivity`, nothing happens at all.
            adapter.notifyPackageChanged(app.packageName)
        }
    }

    private fun onWifiToggleClicked(app: KidsApplication, isChecked: Boolean) {
        Utility.trackEventWithParams(
            "OnboardingManageAppsWifiToggleClicked",
            mapOf("action" to if (isChecked) "block" else "unblock")
        )
        // Only blocking can need consent; it is asked for when `isVpnPrepared` returns true.
        // Unblocking always takes the direct path below.
        if (isChecked && VpnFilterManager.isVpnPrepared(requireActivity())) {
            (activity as? OnboardingActivity)?.requestVpnConsent { granted ->
                if (granted) {
                    VpnFilterManager.setAppVpnBlocked(
                        requireContext(),
                        app.packageName,
                        true
                    )
                    viewModel.toggleWifi(app)
                    logInternetFilterApplied("off", consentRequired = true)
                }
                adapter.notifyPackageChanged(app.packageName)
            }
            return
        }
        // The block flag equals `isChecked`, so true blocks and false unblocks, and the logged
        // mode follows the same rule.
        VpnFilterManager.setAppVpnBlocked(
            requireContext(),
            app.packageName,
            isChecked
        )
        viewModel.toggleWifi(app)
        logInternetFilterApplied(if (isChecked) "off" else "on", consentRequired = false)
        adapter.notifyPackageChanged(app.packageName)
    }

    private fun onContinueClicked() {
        OnboardingNavigator.trackEvent(requireContext(), "OnbV3S03Continue")
        val current = viewModel.appsState.value
        (current as? OperationResult.Success<AppsSelectionState>)?.data?.let { item ->
            val selectedItems = item.items.filter { it.kidsApplication?.isSelected == true }
            val packages = selectedItems
                .mapNotNull { it.kidsApplication?.packageName }
                .toSet()
            // Adds up foreground time over the selected apps only; for example, 1000 and 2500 give
            // 3500. Packages go into a set, so duplicates collapse, and items without an
            // application are skipped.
            val usage = selectedItems.fold(0L) { sum, it -> sum + it.foregroundTime }
            OnboardingTimeLimitFragment.saveUsageTime(requireContext(), usage)
            OnboardingTimeLimitFragment.savePackages(requireContext(), packages)
        }
        try {
            // The V3 flow comes first, then the time-limit screen, and otherwise onboarding
            // finishes. A failure is only logged, and the user stays on this screen.
            if (Utility.isOnboardingV3Enabled(requireContext())) {
                (activity as? OnboardingActivity)?.let {
                    OnboardingNavigator.advance(it)
                }
            } else if (Utility.isTimeLimitOnboardingEnabled(requireContext())) {
                findNavController().navigate(R.id.action_manageAppsFragmentv2_to_onboarding_time_limit)
            } else {
                (activity as? OnboardingActivity)?.finishOnboarding()
            }
        } catch (e: Exception) {
            Utility.logError("Failed to start onboarding", "MAFO", e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reloads after returning from the Skip screen whatever the result code, since apps may
        // have changed there.
        if (requestCode == 10) {
            refreshApps()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun refreshApps() {
        viewModel.refreshDeviceApps()
    }

    private fun logInternetFilterApplied(mode: String, consentRequired: Boolean) {
        // Booleans are sent as strings, like every other value in these events.
        EventLogger.logEventPairs(
            "InternetFilterApplied",
            "source" to "onboarding",
            "mode" to mode,
            "consent_required" to consentRequired.toString()
        )
    }

    // On small landscape screens the content is moved into a scroll view and the list stops scrolling on its own.
    private fun adjustLandscapeLayout(root: View, appsRv: RecyclerView) {
        val config = resources.configuration
        if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) return
        // Devices whose smallest width is 600 dp or more keep the normal layout; only narrower
        // screens get the scroll wrapper.
        if (config.smallestScreenWidthDp >= 600) return

        val rootLayout = root as? RelativeLayout ?: return
        val contentSlot = root.findViewById<ConstraintLayout>(R.id.apps_content) ?: return
        // Stops unless the content is a direct child of the root, which also stops the wrapper
        // from being added twice.
        if (contentSlot.parent !== rootLayout) return

        // The content's old `RelativeLayout` rules are moved onto the scroll view, and it is
        // reinserted at the same index, so it takes the content's place. The content itself gets
        // frame parameters that fit its new parent.
        val layoutParams = contentSlot.layoutParams as RelativeLayout.LayoutParams
        val contentIndex = rootLayout.indexOfChild(contentSlot)
        rootLayout.removeView(contentSlot)
        contentSlot.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        val nestedScrollView = NestedScrollView(requireContext()).apply {
            isFillViewport = true
            this.layoutParams = layoutParams
        }
        nestedScrollView.addView(contentSlot)
        rootLayout.addView(nestedScrollView, contentIndex)

        // Inside the scroll view, the list grows to its full height with no bottom constraint, and
        // the outer view does the scrolling.
        appsRv.isNestedScrollingEnabled = false
        val rvLayoutParams = appsRv.layoutParams as? ConstraintLayout.LayoutParams
        rvLayoutParams?.apply {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            appsRv.layoutParams = this
        }
    }
}
