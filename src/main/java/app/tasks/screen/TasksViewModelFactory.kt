/*
 * Creates TasksViewModel with the application, a task repository over the shared database and a
 * user repository.
 */
package app.tasks.screen

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.tasks2.TaskRepository
import app.tasks2.UserRepository
import com.dalnolor.zentaza.tasks.data.TaskDatabase

class TasksViewModelFactory(private val application: Application) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of TasksViewModel, such as
        // ViewModel itself.
        if (modelClass.isAssignableFrom(TasksViewModel::class.java)) {
            // Each call creates new repositories. The database instance comes from
            // TaskDatabase.getDatabase.
            return (TasksViewModel(
                application,
                TaskRepository(TaskDatabase.getDatabase(application)),
                UserRepository(application)
            ) as T)
        }
        // Other classes fall back to NewInstanceFactory, which builds them through a no-argument
        // constructor.
        return super.create(modelClass)
    }
}
