/*
 * Builds TaskDetailsViewModel with a repository over the shared task database plus the task and
 * user ids given to the factory; a null taskId is passed through unchanged.
 */
package app.tasks.repo

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnolor.zentaza.tasks.data.TaskDatabase
import com.dalnolor.zentaza.tasks.parent.details.TaskDetailsViewModel
import tasks.viewmodel.TaskRepository

class TaskDetailViewModelFactory(private val application: Application,
                                 private val taskId: Long?, private val userId: Long) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(TaskDetailsViewModel::class.java)) {
            return (TaskDetailsViewModel(
                    TaskRepository(TaskDatabase.getDatabase(application)),
                    taskId, userId
            ) as T)
        }
        // Any other ViewModel class goes to NewInstanceFactory, which needs a no-argument
        // constructor.
        return super.create(modelClass)
    }
}
