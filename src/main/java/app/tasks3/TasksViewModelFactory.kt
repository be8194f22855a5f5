/*
 * Creates TasksViewModel with a repository over the app's task database, a user repository and the
 * shared event notifier whenever the requested class is TasksViewModel or one of its supertypes;
 * any other class falls back to default construction.
 */
package app.tasks3

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.tasks2.TaskRepository
import app.tasks2.UserRepository
import com.dalnolor.zentaza.tasks.data.TaskDatabase
import app.tasks.TaskEventNotifier

internal class TasksViewModelFactory(
    private val application: Application,
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * The cast holds because this branch only runs when a TasksViewModel can be assigned to
     * modelClass.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return if (modelClass.isAssignableFrom(TasksViewModel::class.java)) {
            TasksViewModel(
                application,
                TaskRepository(TaskDatabase.getDatabase(application)),
                UserRepository(application),
                TaskEventNotifier.getInstance()
            ) as T
        } else {
            super.create(modelClass)
        }
    }
}
