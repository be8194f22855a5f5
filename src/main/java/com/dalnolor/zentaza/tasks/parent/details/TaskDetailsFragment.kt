/*
 * Edits or creates one task and its reward for a user, reading the task and user ids from
 * navigation arguments, where a task id of -1 means a new task. The KP integration supplies the
 * category and app records for the dropdowns. Each task emitted by the view model refills the
 * reward kind, category and app selections through bindTask. Dropdown listeners keep selectedType,
 * categoryId and appPackage current, and saveTask passes them with the text fields to the view
 * model. Saving happens on the save button, which shows field errors when validation fails, or
 * quietly on pause while shouldSave is still set; deleting clears shouldSave before leaving.
 */
package com.dalnolor.zentaza.tasks.parent.details

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.tasks.logEvent
import tasks.viewmodel.TaskDetailsViewModelFactory
import app.tasks.repo.TaskDetailsFragmentArgs
import app.tasks2.RewardKind
import app.tasks2.TaskRewards
import app.ui.binding.TaskDetailsBinding
import com.dalnolor.integrations.KpIntegration
import com.dalnolor.integrations.NamedString
import com.dalnolor.integrations.IntegrationsHolder
import com.dalnolor.integrations.StringPair
import com.dalnolor.zentaza.tasks.data.TaskType
import com.dalnolor.zentaza.R

class TaskDetailsFragment : Fragment() {

    private val viewModel: TaskDetailsViewModel by lazy { createViewModel() }

    private var binding: TaskDetailsBinding? = null

    /**
     * Reward kind chosen in the reward dropdown; it starts as TaskKind and is reset by bindTask on
     * each task emission.
     */
    private var selectedType: RewardKind = RewardKind.TaskKind

    /**
     * Selected category id and app package handed to saveTask; each is null when nothing valid is
     * chosen.
     */
    private var categoryId: String? = null
    private var appPackage: String? = null
    // Cleared once a save has been attempted or the task deleted, so pausing does not save again
    private var shouldSave = true

    private fun showDeleteConfirm(anchor: View) {
        // Deletion is wired to the negative button labeled OK; the neutral cancel button only
        // closes the dialog.
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.tasks_delete_message))
            .setNegativeButton(android.R.string.ok) { dialog, which ->
                deleteTask(dialog, which)
            }
            .setNeutralButton(android.R.string.cancel, null)
            .create().show()
    }

    private fun deleteTask(dialogInterface: DialogInterface, id: Int) {
        logEvent("KPTaskDeleted")
        viewModel.deleteTask()
        // Cleared before navigating up, because leaving pauses the fragment and onPause would
        // otherwise save the deleted task again.
        shouldSave = false
        navigateUp()
    }

    private fun getTaskId(): Long? {
        // Example: missing arguments or a taskId of -1 both give null, which createViewModel then
        // passes to the factory.
        val taskId = arguments?.let { TaskDetailsFragmentArgs.fromBundle(it).taskId } ?: -1L
        return if (taskId != -1L) {
            taskId
        } else {
            null
        }
    }

    private fun getUserId(): Long {
        // Missing arguments fall back to user 0.
        return arguments?.let { TaskDetailsFragmentArgs.fromBundle(it).userId } ?: 0
    }

    private fun onTaskTypeSelected(
        adapter: RewardIconAdapter,
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        // A position outside the icon list falls back to TaskKind; the value hint and the category
        // and app fields then follow the new kind.
        selectedType = adapter.icons.getOrElse(position) { RewardKind.TaskKind }
        updateValueHint(selectedType)
        updateCategoryVisibility(selectedType)
        updateAppFieldVisibility(selectedType)
    }

    private fun onCategorySelected(
        categories: List<NamedString>,
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Positions line up with the category adapter, which shows the category names in list
        // order; an out-of-range position clears the id.
        categoryId = categories.getOrNull(position)?.first
    }

    private fun onAppSelected(
        records: List<StringPair>,
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        // The position is read against the same usageRecords list that was given to
        // AppListAdapter; an out-of-range position gives null.
        appPackage = records.getOrNull(position)?.first
    }

    private fun bindTask(
        categories: List<NamedString>,
        binding: TaskDetailsBinding,
        appRecords: List<StringPair>,
        task: TaskRewards?,
    ) {
        // A null task, such as a new one before loading, binds as TaskKind with an empty category
        // and app.
        val rewardKind = task?.getRewardType() ?: RewardKind.TaskKind
        selectedType = rewardKind
        updateValueHint(rewardKind)

        updateCategoryVisibility(rewardKind)
        updateAppFieldVisibility(rewardKind)

        // A stored category id is kept only if it matches a loaded category; otherwise it is
        // cleared, so saveTask does not send an id the dropdown cannot show. Passing false to
        // setText stops the dropdown from filtering on the new text.
        categoryId = task?.rewards?.firstOrNull()?.targetCategoryId
        val category = categories.firstOrNull { it.first == categoryId }
        if (category != null) {
            binding.categoryText.setText(category.second, false)
        } else {
            categoryId = null
            binding.categoryText.setText("", false)
        }

        // The app package follows the same rule: an unknown package is cleared and the field is
        // emptied.
        appPackage = task?.rewards?.firstOrNull()?.targetAppPackage
        val appRecord = appRecords.firstOrNull { it.first == appPackage }
        if (appRecord != null) {
            binding.appText.setText(appLabel(requireContext(), appRecord).toString(), false)
        } else {
            appPackage = null
            binding.appText.setText("", false)
        }

    }

    private fun createViewModel(): TaskDetailsViewModel {
        val app = requireContext().applicationContext as Application
        val taskId = getTaskId()
        val userId = getUserId()
        val factory =
            TaskDetailsViewModelFactory(
                app,
                taskId,
                userId
            )
        return ViewModelProvider(this, factory).get(TaskDetailsViewModel::class.java)
    }

    private fun navigateUp() {
        NavHostFragment.findNavController(this).navigateUp()
    }

    /**
     * Navigates up only when saveTask returns without throwing. A validation error instead marks
     * the matching input layout, and UnknownFieldError opens the pitch dialog. Other exceptions
     * are not caught here.
     */
    private fun onSaveClicked(saveBtn: View) {
        try {
            saveTask()
            navigateUp()
        } catch (ex: TaskFieldValidationException) {
            when (ex.taskField) {
                TaskValidationError.RewardTitleRequiredError -> binding?.rewardTextInputLayout?.setError(
                    getString(
                        R.string.tasks_required_field
                    )
                )
                TaskValidationError.InvalidRewardValueError -> binding?.valueTextInputLayout?.setError(
                    getString(
                        R.string.tasks_invalid_value
                    )
                )
                TaskValidationError.TitleRequiredError, TaskValidationError.AllFieldsEmptyError -> binding?.nameTextInputLayout?.setError(
                    getString(
                        R.string.tasks_required_field
                    )
                )
                TaskValidationError.RewardIconTextRequiredError -> binding?.categoryTextInputLayout?.setError(
                    getString(
                        R.string.tasks_required_field
                    )
                )
                TaskValidationError.RewardValueRequiredError -> binding?.appTextInputLayout?.setError(
                    getString(
                        R.string.tasks_required_field
                    )
                )
                TaskValidationError.UnknownFieldError -> showPitchDialog()
            }
        }
    }

    private fun saveTaskQuietly() {
        try {
            saveTask()
        } catch (ex: Exception) {
            // Errors are ignored when saving in the background
        }
    }

    private fun saveTask() {
        // Without a view there is nothing to read, so the method returns without saving;
        // onSaveClicked still navigates up in that case.
        val binding = binding ?: return
        val context = binding.root.context
        // Cleared before validation, so even a failed attempt stops the later save on pause.
        shouldSave = false
        val taskName = binding.nameText?.text?.toString() ?: ""
        val reward = binding.rewardText?.text?.toString() ?: ""
        val value = binding.valueText?.text?.toString() ?: ""
        val integration =
            IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP) as KpIntegration
        // Repeatable kinds need the KP integration to be ready; otherwise UnknownFieldError is
        // thrown before anything reaches the view model.
        if (selectedType.isRepeatable && !integration.isReady(context)) {
            throw TaskFieldValidationException(TaskValidationError.UnknownFieldError)
        }
        // The same array feeds the name dropdown in onCreateView, so a picked preset's index
        // matches its position in that list.
        val taskTypes = resources.getStringArray(R.array.tasks_task_names)
        // A name that is not in the preset list gives index -1. The task type is null whenever
        // getByOrdinal returns null.
        val taskTypeIndex = taskTypes.indexOf(taskName)
        val taskType = TaskType.getByOrdinal(taskTypeIndex)?.key

        viewModel.saveTask(
            selectedType,
            taskName,
            reward,
            value,
            categoryId,
            appPackage,
            taskType
        )
        // Events are logged only after viewModel.saveTask returns; the last two embed the typed
        // name and reward text in the event names.
        logEvent(if (viewModel.editing) "KPTaskEdited" else "KPTaskCreated")

        logEvent("KPT_$taskName")
        logEvent("KPTRW$reward")
    }

    private fun showPitchDialog() {
        logEvent("KPTPitch")
        val controller = IntegrationsHolder
            .get(IntegrationsHolder.IntegrationType.KP) as KpIntegration
        // Shown through the parent fragment manager; dismissing it runs onPitchDismissed.
        controller.showDialog(
            getString(R.string.tasks_pitch_title),
            getString(R.string.tasks_pitch_message),
            parentFragmentManager
        ) { dialog -> onPitchDismissed(dialog) }
    }

    private fun onPitchDismissed(dialog: DialogInterface) {
        // Nothing to do when the dialog is dismissed
    }

    private fun updateCategoryVisibility(kind: RewardKind) {
        // Only TimerCategoryKind shows the category field and only TimerAppKind shows the app
        // field; both helpers do nothing while binding is null.
        binding?.categoryTextInputLayout?.visibility = if (kind == RewardKind.TimerCategoryKind) View.VISIBLE else View.GONE
    }

    private fun updateAppFieldVisibility(kind: RewardKind) {
        binding?.appTextInputLayout?.visibility = if (kind == RewardKind.TimerAppKind) View.VISIBLE else View.GONE
    }

    private fun updateValueHint(kind: RewardKind) {
        // Timed kinds get the timed value hint, and all other kinds get the plain one.
        binding?.valueTextInputLayout?.hint = getString(
            if (kind.isTimed) R.string.tasks_timed_value_hint else R.string.tasks_value_hint
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = TaskDetailsBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel

        binding.nameText.setAdapter(
            ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                resources.getStringArray(R.array.tasks_task_names)
            )
        )

        val integration =
            IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP) as KpIntegration
        // Categories and usage records are loaded once per view and captured by the listeners and
        // the task observer below.
        val categories = integration.getItems(requireContext())
        val usageRecords =
            integration.getRecords(requireContext(), getUserId())

        // The reward adapter is told whether the user has any usage records at all.
        val adapter = RewardIconAdapter(requireContext(), usageRecords.isNotEmpty())
        binding.rewardText.setAdapter(adapter)
        binding.rewardText.setOnItemClickListener { parent, view, position, id ->
            onTaskTypeSelected(
                adapter,
                parent,
                view,
                position,
                id
            )
        }

        binding.categoryText.setAdapter(
            ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                categories.map { it.second }
            )
        )
        binding.categoryText.setOnItemClickListener { parent, view, position, id ->
            onCategorySelected(
                categories, parent, view, position, id
            )
        }

        binding.appText.setAdapter(
            AppListAdapter(
                requireContext(),
                usageRecords
            )
        )
        binding.appText.setOnItemClickListener { parent, view, position, id ->
            onAppSelected(
                usageRecords, parent, view, position, id
            )
        }

        binding.saveButton.setOnClickListener { onSaveClicked(it) }
        binding.deleteButton.setOnClickListener { showDeleteConfirm(it) }
        binding.nameTextInputLayout.clearErrorOnEdit()
        binding.rewardTextInputLayout.clearErrorOnEdit()
        binding.valueTextInputLayout.clearErrorOnEdit()
        binding.categoryTextInputLayout.clearErrorOnEdit()
        binding.appTextInputLayout.clearErrorOnEdit()

        // Each emission resets selectedType, categoryId and appPackage from the stored task,
        // replacing any unsaved dropdown choices.
        viewModel.task.observe(viewLifecycleOwner) { task ->
            bindTask(
                categories,
                binding,
                usageRecords,
                task
            )
        }

        // Stored last, so helpers that read the field do nothing until the view is fully set up;
        // the task observer only delivers once the view lifecycle starts.
        this.binding = binding
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // Saves on pause unless a save was already attempted; errors are ignored.
        if (shouldSave) {
            saveTaskQuietly()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, saveTask and the update helpers find no binding and return without effect.
        binding = null
    }
}
