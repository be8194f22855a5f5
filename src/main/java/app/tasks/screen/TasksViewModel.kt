/*
 * Builds the task screen's state as a chain of LiveData: the selected user id and the user list
 * yield the current user, which filters all tasks into userTasks, and mapped emptiness flags feed
 * canAddTask and canSave. Most sources are lazy, so each chain is built on first access and pulls
 * in the ones it depends on. The refresh methods read integration and notification status and
 * write them with setValue, so they must run on the main thread; their values then flow into the
 * MediatorLiveData flags.
 */
package app.tasks.screen

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.preference.PreferenceManager
import app.tasks.NotificationPermissionHelper
import app.tasks2.ZentaZaUser
import app.tasks2.TaskRepository
import app.tasks2.TaskRewards
import app.tasks2.UserRepository
import com.dalnolor.integrations.AppLockIntegration
import com.dalnolor.integrations.IntegrationsHolder

class TasksViewModel(private val application: Application,
                     private val tasksRepository: TaskRepository,
                     private val usersRepository: UserRepository) : ViewModel() {
    private val selectedUserId by lazy { createSelectedUserId() }
    private val allTasks by lazy { createAllTasksSource() }
    val usersLiveData = usersRepository.getUsers()
    val currentUserLiveData: LiveData<ZentaZaUser> by lazy { createCurrentUserTasks() }
    val userTasks: LiveData<List<TaskRewards>> by lazy { createUserTasks() }
    val allTasksEmpty: LiveData<Boolean> by lazy { createAllTasksEmpty() }
    val userTasksEmpty: LiveData<Boolean> by lazy { createUserTasksEmpty() }
    private val kpIntegrationEnabled = MutableLiveData(true)
    val permissionLiveData = MutableLiveData(true)
    private val notificationBannerNeeded = MutableLiveData(false)
    val canAddTask: LiveData<Boolean> by lazy { createCanAddTask() }
    val canSave: LiveData<Boolean> by lazy { createCanSave() }

    var tasksPresent = false
    var usersPresent = false
    var editing = false
    var loading = false

    fun refreshIntegrations(): Boolean {
        // If the KP integration is missing, returns null, or throws, readiness defaults to true,
        // and the permission check below does the same.
        val kpIntegration = try {
            (IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP) as AppLockIntegration?)?.isReady(application)
                    ?: true
        } catch (ex: Exception) {
            true
        }
        val kpAccessibility = try {
            (IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP) as AppLockIntegration?)?.isPermissionGranted(application)
                    ?: true
        } catch (ex: Exception) {
            true
        }
        permissionLiveData.value = kpAccessibility
        kpIntegrationEnabled.value = kpIntegration
        return kpIntegration
    }

    /**
     * The notification banner is needed only when the preference is on (true when unset) and
     * notifications are not allowed. Returns whether notifications are allowed.
     */
    fun refreshNotificationState(): Boolean {
        val notificationsAllowed = NotificationPermissionHelper.areNotificationsAllowed(application)
        val notificationTaskSetting = PreferenceManager.getDefaultSharedPreferences(application)
                .getBoolean("tasks_device_notification", true)
        notificationBannerNeeded.value = notificationTaskSetting && !notificationsAllowed
        return notificationsAllowed
    }

    /**
     * Starts at usersRepository.currentUserId until selectUser posts another id.
     */
    private fun createSelectedUserId(): MutableLiveData<Long> {
        return MutableLiveData(usersRepository.currentUserId)
    }

    private fun createAllTasksSource(): LiveData<List<TaskRewards>> {
        return tasksRepository.observeAllRewards()
    }

    /**
     * The user exposed here is the one in usersLiveData whose id equals selectedUserId; it only
     * updates once both sources hold values and a match exists.
     */
    private fun createCurrentUserTasks(): SelectedUserLiveData {
        return SelectedUserLiveData(selectedUserId, usersLiveData)
    }

    /**
     * Keeps only the tasks whose userId equals the current user's id.
     */
    private fun createUserTasks(): CurrentUserTasksLiveData {
        return CurrentUserTasksLiveData(currentUserLiveData, allTasks)
    }

    /**
     * A list not yet loaded (null) counts as empty, as does an empty list.
     */
    private fun isAllTaskListEmpty(list: List<TaskRewards>?) = list.isNullOrEmpty()

    private fun isUserTaskListEmpty(list: List<TaskRewards>?) = list.isNullOrEmpty()

    private fun createAllTasksEmpty(): LiveData<Boolean> {
        // map emits only after allTasks does, so until then allTasksEmpty has no value and the ==
        // false checks below fail.
        return allTasks.map { isAllTaskListEmpty(it) }
    }

    private fun createUserTasksEmpty(): LiveData<Boolean> {
        return userTasks.map { isUserTaskListEmpty(it) }
    }

    private fun onCanAddSourceChanged(canAdd: MediatorLiveData<Boolean>, b: Boolean?) {
        updateCanAddTask(canAdd)
    }

    private fun onCanAddListChanged(canAdd: MediatorLiveData<Boolean>, b: Boolean?) {
        updateCanAddTask(canAdd)
    }

    private fun updateCanAddTask(canAdd: MediatorLiveData<Boolean>) {
        // Null sources count as false. Example: tasks loaded and non-empty with
        // kpIntegrationEnabled false gives true; since kpIntegrationEnabled starts true, the
        // result stays false until refreshIntegrations stores false.
        canAdd.value = allTasksEmpty.value == false && kpIntegrationEnabled.value == false
    }

    private fun createCanAddTask(): MediatorLiveData<Boolean> {
        return MediatorLiveData<Boolean>().apply {
            // A MediatorLiveData observes its sources only while it has an active observer, so
            // canAddTask recomputes only while something watches it.
            addSource(allTasksEmpty) {
                onCanAddSourceChanged(this, it)
            }
            addSource(kpIntegrationEnabled) {
                onCanAddListChanged(this, it)
            }
        }
    }

    private fun onCanSaveSourceChanged(canSave: MediatorLiveData<Boolean>, b: Boolean?) {
        updateCanSave(canSave)
    }

    private fun onCanSaveLoadingChanged(canSave: MediatorLiveData<Boolean>, b: Boolean?) {
        updateCanSave(canSave)
    }

    private fun onCanSaveListChanged(canSave: MediatorLiveData<Boolean>, b: Boolean?) {
        updateCanSave(canSave)
    }

    private fun updateCanSave(canSave: MediatorLiveData<Boolean>) {
        // Needs all three exactly: tasks non-empty, integration ready and banner needed.
        // notificationBannerNeeded starts false, so canSave stays false until
        // refreshNotificationState sets it true.
        canSave.value = allTasksEmpty.value == false &&
                kpIntegrationEnabled.value == true &&
                notificationBannerNeeded.value == true
    }

    private fun createCanSave(): MediatorLiveData<Boolean> {
        return MediatorLiveData<Boolean>().apply {
            addSource(allTasksEmpty) {
                onCanSaveSourceChanged(this, it)
            }
            addSource(kpIntegrationEnabled) {
                onCanSaveLoadingChanged(this, it)
            }
            addSource(notificationBannerNeeded) {
                onCanSaveListChanged(this, it)
            }
        }
    }

    fun selectUser(id: Long) {
        // postValue allows calls from any thread; the new id reaches selectedUserId later on the
        // main thread, not before this returns.
        selectedUserId.postValue(id)
    }

    fun getTaskCount(): Int {
        // Returns 0 while allTasks holds no list.
        return allTasks.value?.size ?: 0
    }
}
