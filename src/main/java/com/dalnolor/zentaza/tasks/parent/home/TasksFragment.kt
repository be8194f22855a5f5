/*
 * Shows a paged wizard with tabs, a list of task summaries and two banner cards, and wires their
 * clicks to navigation, a member popup menu, an external integration launch and a
 * notification-permission flow. The lazily created TasksViewModel outlives each view, so its flags
 * (loading, usersPresent, tasksPresent, editing) make banner analytics fire once and carry state
 * across a trip out to the integration. The fragment's own two permission fields carry state from
 * the banner click through the permission result to onResume. onResume is where most follow-up
 * happens: it logs what changed while the user was away and may reopen the integration dialog.
 */
package com.dalnolor.zentaza.tasks.parent.home

import android.Manifest
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager2.widget.ViewPager2
import com.dalnolor.zentaza.R
import app.tasks.NotificationPermissionHelper
import app.tasks.TaskAnalytics
import dalnolor.tasks.SpacingItemDecoration
import app.tasks.logEvent
import app.tasks2.TaskRewards
import app.tasks.screen.TaskSummaryAdapter
import app.tasks.screen.TasksViewModel
import app.tasks.screen.TasksViewModelFactory
import app.tasks.screen.WizardAdapter
import app.ui.binding.TabsPagerBinding
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dalnolor.integrations.AppLockIntegration
import com.dalnolor.integrations.IntegrationsHolder

class TasksFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: TabsPagerBinding? = null

    /**
     * Lazy, so requireContext runs on first use in onCreateView, when the fragment is attached.
     * The provider is scoped to this fragment, so a recreated view gets the same ViewModel.
     */
    private val viewModel: TasksViewModel by lazy {
        createViewModel()
    }

    /**
     * Lives as long as the fragment and is reattached to each new RecyclerView.
     */
    private val tasksAdapter: TaskSummaryAdapter by lazy {
        createTasksAdapter()
    }

    /**
     * Set by the notification banner click and consumed in onResume after returning from the
     * request or settings.
     */
    private var awaitingPermissionResult = false
    /**
     * Taken just before the request. Android reports no rationale both before the first request
     * and after a permanent denial, so onPermissionResult checks both before and after.
     */
    private var couldShowRationaleBeforeRequest = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = TabsPagerBinding.inflate(inflater, container, false)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this.viewLifecycleOwner
        this.binding = binding

        val adapter = WizardAdapter()
        binding.pager.adapter = adapter
        binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(i: Int) {
                super.onPageSelected(i)
                // The last page index is itemCount - 1. With 3 pages, selecting page 2 logs
                // Explored, and pages 0 and 1 log Exploring0 and Exploring1.
                if (adapter.itemCount - 1 == i) {
                    logEvent("KPTaskWizardExplored")
                } else {
                    logEvent("KPTaskWizardExploring$i")
                }
            }
        })


        binding.recycler.adapter = tasksAdapter
        binding.recycler.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.tasks_item_spacing)))

        binding.titleView.setOnClickListener {
            showTaskMenu(it)
        }

        // Setup tabs
        TabLayoutMediator(binding.tabLayout, binding.pager) { tab, position ->
            onTabSelected(tab, position)
        }.attach()

        binding.addButton.setOnClickListener {
            openCreateTask(it)
        }
        binding.menuButton.setOnClickListener {
            openSettings(it)
        }
        binding.firstCard.setOnClickListener {
            launchZentaZa(it)
        }

        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // a recreated view does not add duplicates.
        viewModel.canAddTask.observe(this.viewLifecycleOwner) {
            onRemoteControlBannerVisibilityChanged(it)
        }

        binding.secondCard.setOnClickListener {
            onEnableNotificationsClick(it)
        }
        viewModel.canSave.observe(this.viewLifecycleOwner) {
            onNotificationBannerVisibilityChanged(it)
        }

        viewModel.userTasks.observe(this.viewLifecycleOwner) {
            onTasksLoaded(it)
        }

        // Each task the adapter reports as selected opens its detail screen.
        tasksAdapter.selectedItems.observe(this.viewLifecycleOwner) {
            navigateToTaskDetail(it)
        }

        return binding.root
    }

    /**
     * Registered in a property initializer because the launcher must be registered before the
     * fragment is created.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission())
    { onPermissionResult(it) }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions go
        // straight to the system settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only a denied permission is requested at runtime. Otherwise the settings screen is
            // opened instead.
            if (NotificationPermissionHelper.isPostNotificationsDenied(requireContext())) {
                couldShowRationaleBeforeRequest = canShowPermissionRationale()
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                openPermissionSettings()
            }
        } else {
            openPermissionSettings()
        }
    }

    override fun onDestroyView() {
        // Adapters outlive the view, so they are detached before the binding is dropped.
        binding?.recycler?.adapter = null
        binding?.pager?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Each integration call has its own try, so a failure here does not stop the checks below.
        try {
            val integration =
                IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP) as? AppLockIntegration
            integration?.trackEvent("Tasks", emptyMap())
        } catch (E: Exception) {

        }

        // The result is kept because the editing branch below also depends on it.
        val kpActive = viewModel.refreshIntegrations()
        // tasksPresent is set by the banner click. Returning with the integration active logs
        // once, then clears the flag so later resumes do not log again.
        if (kpActive && viewModel.tasksPresent) {
            viewModel.tasksPresent = false
            TaskAnalytics.logRemoteControlEnabled()
        }

        // Logs only after a banner-started request and when refreshNotificationState returns
        // false. The flag is cleared so the event is logged once.
        if (!viewModel.refreshNotificationState() && awaitingPermissionResult) {
            awaitingPermissionResult = false
            TaskAnalytics.logNotificationsEnabled()
        }
        // editing is set only by the launch callback. It is cleared before reopening so the
        // reopen is tried once per launch. The null callback keeps it false afterwards.
        if (viewModel.editing) {
            viewModel.editing = false
            // The dialog is reopened only if the integration is still inactive but ready.
            if (!kpActive) {
                if (this.isKpAvailable()) {
                    try {
                        val integration =
                            IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP) as? AppLockIntegration
                        integration?.runWithDialog(this, null)
                    } catch (_: Exception) {
                    }
                }
            }
        }
    }

    private fun createViewModel(): TasksViewModel {
        // The application context keeps the ViewModel from holding the activity.
        val applicationContext = requireContext().applicationContext as Application
        val factory = TasksViewModelFactory(applicationContext)
        return ViewModelProvider(this, factory)[TasksViewModel::class.java]
    }

    private fun createTasksAdapter(): TaskSummaryAdapter {
        return TaskSummaryAdapter()
    }

    // region user event callbacks

    private fun onTabSelected(tab: TabLayout.Tab, position: Int) {
        // Tabs need no text or icon
    }

    private fun openCreateTask(view: View) {
        val navController = NavHostFragment.findNavController(this)
        // With no current user loaded, 0L is passed as the user id.
        val action = ActionTasksFragmentDirections.toNewTaskFragment()
            .apply { setZentaZaUserId(viewModel.currentUserLiveData.value?.id ?: 0L) }
        navController.navigate(action)
        logEvent("KPTaskCreateClicked")
    }

    private fun openSettings(view: View) {
        val navController = NavHostFragment.findNavController(this)
        val action = ActionTasksFragmentDirections.actionOnly()
        navController.navigate(action)
    }

    private fun launchZentaZa(view: View) {
        // The taskCount and availability values are read at click time, before tasksPresent is set.
        TaskAnalytics.logRemoteControlBannerClicked(
            viewModel.getTaskCount(),
            this.isKpAvailable()
        )
        // Read back in onResume to log the enable event once the user returns.
        viewModel.tasksPresent = true
        try {
            val integration =
                IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP) as? AppLockIntegration
            // The callback sets editing, which onResume uses to retry the dialog once.
            integration?.runWithDialog(this) {
                onZentaZaLaunched()
            }
        } catch (E: Exception) {

        }
    }

    private fun onEnableNotificationsClick(view: View) {
        TaskAnalytics.logNotificationBannerClicked(viewModel.getTaskCount())
        // Set before the request so onResume sees it on return, whether the user went to settings
        // or the system dialog.
        awaitingPermissionResult = true
        requestNotificationPermission()
    }

    //endregion

    //region data updates

    private fun onNotificationBannerVisibilityChanged(isVisible: Boolean) {
        // viewModel.loading is used as a once-only flag here. The banner-shown event is logged
        // the first time the banner becomes visible for this ViewModel, not on each re-observe.
        if (isVisible) {
            if (!viewModel.loading) {
                viewModel.loading = true
                TaskAnalytics.logNotificationBannerShown(viewModel.getTaskCount())
            }
        }
    }

    private fun onTasksLoaded(tasks: List<TaskRewards>) {
        tasksAdapter.submitList(tasks)
    }

    private fun onRemoteControlBannerVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            // usersPresent works as a once-only flag, so the banner-shown event is logged once
            // per ViewModel.
            if (!viewModel.usersPresent) {
                viewModel.usersPresent = true
                TaskAnalytics.logRemoteControlBannerShown(
                    viewModel.getTaskCount(),
                    isKpAvailable()
                )
            }
        }
    }

    private fun showTaskMenu(view: View) {
        // With no members loaded yet, the tap does nothing.
        val members = viewModel.usersLiveData.value ?: return
        val popupMenu = PopupMenu(requireContext(), view)
        val menu = popupMenu.menu
        for (member in members) {
            // The menu item id is the member id, and order = current size keeps list order. For
            // example, members 5 and 9 give items with ids 5 and 9 in that order.
            menu.add(0, member.id.toInt(), menu.size(), member.name)
        }
        popupMenu.setOnMenuItemClickListener { onTaskMenuItemClick(it) }
        popupMenu.show()
    }

    private fun navigateToTaskDetail(taskRewards: TaskRewards) {
        val navController = NavHostFragment.findNavController(this)
        val action = ActionTasksFragmentDirections.toNewTaskFragment()
            .apply { setTaskId(taskRewards.task.completionDate ?: -1L) }
        navController.navigate(action)
    }

    private fun openPermissionSettings() {
        try {
            this.startActivity(
                NotificationPermissionHelper.getNotificationSettingsIntent(requireContext())
            )
        } catch (ex: Exception) {
        }
    }

    /**
     * Always false below API 33.
     */
    private fun canShowPermissionRationale() =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && this.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)

    private fun onPermissionResult(isGranted: Boolean) {
        // For example, with no rationale before the request, a denial and still no rationale
        // afterwards, the settings screen opens. If a rationale was possible before or after,
        // nothing happens.
        if (!isGranted && !couldShowRationaleBeforeRequest && !canShowPermissionRationale()) {
            // Denied and no rationale can be shown: fall back to the system settings
            openPermissionSettings()
        }
    }

    private fun onZentaZaLaunched() {
        viewModel.editing = true
    }

    /**
     * False when the integration is absent, is not an AppLockIntegration, is not ready, or throws.
     */
    private fun isKpAvailable() = try {
        val integration =
            IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP) as? AppLockIntegration
        integration?.isReady(requireContext()) == true
    } catch (_: Exception) {
        false
    }

    //endregion

    // region Callback handlers

    private fun onTaskMenuItemClick(item: MenuItem): Boolean {
        try {
            // Converts the id back to the Long member id set in showTaskMenu.
            viewModel.selectUser(item.itemId.toLong())
        } catch (_: Exception) {
        }
        // Returning true marks the click as handled.
        return true
    }

    //endregion
}
