/*
 * Backs the task edit screen by loading one task with its rewards from TaskRepository, exposing
 * display text as LiveData, and saving or deleting through the same repository. A null taskId
 * means a new task, so saveTask inserts rather than updates. saveTask always validates first and
 * throws TaskFieldValidationException before any write. It then maps the chosen RewardKind to a
 * RewardActionType that is stored on the reward.
 */
package com.dalnolor.zentaza.tasks.parent.details

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.dalnolor.zentaza.tasks.data.Reward
import com.dalnolor.zentaza.tasks.data.RewardActionType
import app.tasks2.RewardKind
import app.tasks2.Task
import tasks.viewmodel.TaskRepository

class TaskDetailsViewModel(
    private val taskDetailsRepository: TaskRepository,
    private val taskId: Long?,
    private val userId: Long,
) : ViewModel() {

    /**
     * A non-null taskId means an existing task is being edited; this flag steers both validation
     * and saveTask.
     */
    val editing = taskId != null
    val task = taskDetailsRepository.getTaskRewards(taskId)
    /**
     * A missing task or name maps to an empty string, so the bound field shows blank.
     */
    val title: LiveData<String> = task.map {
        it?.task?.name ?: ""
    }
    val rewardTitle: LiveData<String> = task.map {
        it?.getRewardTitle() ?: ""
    }

    val rewardValue: LiveData<String> = task.map {
        it?.getRewardDescription() ?: ""
    }

    fun deleteTask() {
        // Does nothing while task holds no value.
        task.value?.also {
            taskDetailsRepository.deleteTask(it.task)
        }
    }

    @Throws
    fun saveTask(
        rewardIcon: RewardKind,
        title: String,
        rewardTitle: String,
        rewardValue: String,
        selectedRewardCatId: String?,
        selectedRewardPkgName: String?,
        selectedTag: String?,
    ) {
        validate(rewardIcon, title, rewardTitle, rewardValue, selectedRewardCatId, selectedRewardPkgName)

        // The two timer kinds get their own action types; any other timed kind stores Points, and
        // untimed kinds store Resource.
        val actionType = when (rewardIcon) {
            RewardKind.TimerCategoryKind -> {
                RewardActionType.Category2
            }

            RewardKind.TimerAppKind -> {
                RewardActionType.App
            }

            else -> {
                if (rewardIcon.isTimed) {
                    RewardActionType.Points
                } else {
                    RewardActionType.Resource
                }
            }
        }
        if (editing) {
            // If task has no value yet, the edit is dropped and the repository is never called.
            task.value?.apply {
                task.name = title
                task.note = selectedTag
                // Only the first reward is updated in place; a task with no rewards gets a single
                // new one instead.
                rewards.firstOrNull()?.apply {
                    this.title = rewardTitle
                    this.value = rewardValue
                    this.rewardResource = rewardIcon.label
                    targetCategoryId = selectedRewardCatId
                    targetAppPackage = selectedRewardPkgName
                    rewardActionType = actionType.value
                } ?: run {
                    rewards = listOf(
                        Reward(
                            rewardActionType = actionType.value,
                            title = rewardTitle,
                            rewardResource = rewardIcon.label,
                            value = rewardValue,
                            targetCategoryId = selectedRewardCatId,
                            targetAppPackage = selectedRewardPkgName
                        )
                    )
                }
                taskDetailsRepository.updateTaskRewards(this)
            }
        } else {
            // A new task always gets exactly one reward, even when its title and value are blank.
            taskDetailsRepository.insertRewards(
                Task(name = title, userId = userId).apply {
                    note = selectedTag
                },
                listOf(
                    Reward(
                        rewardActionType = actionType.value,
                        title = rewardTitle,
                        rewardResource = rewardIcon.label,
                        value = rewardValue,
                        targetCategoryId = selectedRewardCatId,
                        targetAppPackage = selectedRewardPkgName
                    )
                )
            )
        }
    }

    private fun validate(
        rewardIcon: RewardKind,
        title: String,
        rewardTitle: String,
        rewardValue: String,
        selectedRewardCatId: String?,
        selectedRewardPkgName: String?,
    ) {
        // Branches are checked top down and only the first match throws. For example, title blank,
        // reward title "Gift" and value blank skips the first branch and throws
        // TitleRequiredError.
        when {
            title.isBlank() && rewardTitle.isBlank() && rewardValue.isBlank() -> {
                throw TaskFieldValidationException(TaskValidationError.AllFieldsEmptyError)
            }

            editing && title.isBlank() -> {
                throw TaskFieldValidationException(TaskValidationError.TitleRequiredError)
            }

            title.isBlank() && (rewardTitle.isNotBlank() || rewardValue.isNotBlank()) -> {
                throw TaskFieldValidationException(TaskValidationError.TitleRequiredError)
            }

            rewardValue.isNotBlank() && rewardTitle.isBlank() -> {
                throw TaskFieldValidationException(TaskValidationError.RewardTitleRequiredError)
            }

            else -> {
                // Timed kinds need a whole number: "15" passes, but "1.5" or blank makes toInt
                // throw, which is reported as InvalidRewardValueError.
                if (rewardIcon.isTimed) {
                    try {
                        rewardValue.toInt()
                    } catch (e: Exception) {
                        throw TaskFieldValidationException(TaskValidationError.InvalidRewardValueError)
                    }
                }
                // Category timers need a category id and app timers a package name; a null or
                // blank value fails.
                if (rewardIcon == RewardKind.TimerCategoryKind && selectedRewardCatId.isNullOrBlank()) {
                    throw TaskFieldValidationException(TaskValidationError.RewardIconTextRequiredError)
                }
                if (rewardIcon == RewardKind.TimerAppKind) {
                    if (selectedRewardPkgName.isNullOrBlank()) {
                        throw TaskFieldValidationException(TaskValidationError.RewardValueRequiredError)
                    }
                }
            }
        }
    }
}
