/*
 * Shows a child's tasks for a selected day under a strip of days, driven by a TasksViewModel
 * scoped to this fragment. The view model's day items, read-only flag and task list reach the two
 * adapters through observers tied to the view lifecycle. Tapping a day asks the view model to
 * select that date. Task taps and confirmed pending tasks both pass through onTaskSelected. That
 * method ignores them while the list is read-only, routes tasks needing unlock through the host
 * activity's confirmation, and sends the rest to the view model.
 */
package com.dalnolor.zentaza.tasks.kids

import android.app.AlertDialog
import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import dalnolor.tasks.SpacingItemDecoration
import app.tasks2.TaskRewards
import app.tasks3.DayAdapter
import app.tasks3.DayItem
import app.tasks3.TaskListAdapter
import app.tasks3.TasksViewModel
import app.tasks3.TasksViewModelFactory
import app.ui.binding.BindingBase
import com.dalnolor.zentaza.R
import app.tasks.TaskConfirmationHost

class TasksKidsFragment : Fragment() {

    /**
     * Built on first use, which happens in onCreateView once the fragment has a context.
     */
    private val viewModel: TasksViewModel by lazy {
        createViewModel()
    }

    private lateinit var binding: BindingBase

    /**
     * Created once per fragment instance and attached again to each new view in onCreateView.
     */
    private val tasksAdapter: TaskListAdapter by lazy {
        createTasksAdapter()
    }

    private val daysAdapter: DayAdapter by lazy {
        createDaysAdapter()
    }

    private fun createDaysAdapter() = DayAdapter {
        onDayClick(it)
    }

    private fun onDayClick(item: DayItem) {
        viewModel.selectDate(item.dayStart)
    }

    private fun createTasksAdapter() = TaskListAdapter()

    private fun handleTaskTap(taskRewards: TaskRewards) {
        onTaskSelected(taskRewards)
    }

    private fun completeTask(taskRewards: TaskRewards) {
        viewModel.logTaskCompletion(taskRewards)
    }

    private fun promptForUnlock(taskRewards: TaskRewards){
        // The first reward's id becomes the request code; with no rewards or a null id the code is
        // -1.
        val requestCode = taskRewards.rewards.firstOrNull()?.rewardId?.toInt() ?: -1
        // If the activity is not a TaskConfirmationHost, nothing happens and the task is never logged.
        getHostListener()
            ?.confirmCompletion(requestCode) { completeTask(taskRewards) }
    }

    private fun getHostListener(): TaskConfirmationHost? {
        return activity as? TaskConfirmationHost
    }

    private fun onTaskSelected(taskRewards: TaskRewards) {
        // Taps are ignored while the list is read-only, which follows hasChanged below.
        if (tasksAdapter.readOnly) {
            return
        }

        // Tasks needing unlock are logged only through the host callback, while the others go
        // straight to the view model.
        if (taskRewards.task.requiresUnlock()) {
            promptForUnlock(taskRewards)
            return
        }

        viewModel.sendTaskToZentaZa(taskRewards)
    }

    /**
     * Confirming re-enters onTaskSelected, so the read-only and unlock checks still apply to a
     * pending task.
     */
    private fun showConfirmDialog(taskRewards: TaskRewards) {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.tasks_complete_message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                onTaskSelected(taskRewards)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun submitDays(list: List<DayItem>) {
        daysAdapter.submitList(list)
    }

    private fun updateTasksReadOnly(readOnly: Boolean) {
        tasksAdapter.readOnly = readOnly
    }

    private fun submitTasks(list: List<TaskRewards>) {
        tasksAdapter.submitList(list)
    }

    private fun createViewModel(): TasksViewModel {
        val app = requireContext().applicationContext as Application
        val factory = TasksViewModelFactory(app)
        // The provider is scoped to this fragment, so it returns the same instance until the
        // fragment itself is finally destroyed.
        return ViewModelProvider(this, factory).get(TasksViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = BindingBase.inflate(inflater, container, false)
        binding.viewModel = viewModel
        binding.lifecycleOwner = viewLifecycleOwner

        binding.tasksList.adapter = tasksAdapter
        binding.tasksList.addItemDecoration(
            SpacingItemDecoration(
                this.resources.getDimensionPixelSize(R.dimen.tasks_item_spacing)
            )
        )

        // Both adapter streams are observed with the view lifecycle owner, so these observers are
        // dropped with the view and registered again for the next one.
        tasksAdapter.selectedTasks.observe(viewLifecycleOwner) { handleTaskTap(it) }

        tasksAdapter.pendingTasks.observe(viewLifecycleOwner) { showConfirmDialog(it) }

        //setup days
        binding.daysList.adapter = daysAdapter
        // With no item animator, resubmitted day lists update without change animations.
        binding.daysList.itemAnimator = null

        viewModel.dayItemsLive.observe(viewLifecycleOwner) { submitDays(it) }

        // A true value makes the task list read-only, so task taps are ignored until it turns
        // false.
        viewModel.hasChanged.observe(viewLifecycleOwner) { updateTasksReadOnly(it) }

        viewModel.tasksForDateLive.observe(viewLifecycleOwner) { submitTasks(it) }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Reloads today's data each time the screen resumes, after the superclass call.
        viewModel.refreshToday()
    }
}
