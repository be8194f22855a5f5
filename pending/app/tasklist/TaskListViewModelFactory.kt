/*
 * Builds TaskListViewModel from a TaskRepository over TaskDatabase.getInstance, a
 * TaskItemRepository and TaskEventNotifier.getInstance; other classes go to NewInstanceFactory.
 */
package app.tasklist

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.data.TaskItemRepository
import app.data.TaskRepository
import app.tasks.TaskEventNotifier
import com.dalnolor.zentaza.tasks.data.TaskDatabase

class TaskListViewModelFactory(private val application: Application) :
    ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches a supertype of TaskListViewModel, and the result is cast
        // unchecked to T.
        if (modelClass.isAssignableFrom(TaskListViewModel::class.java)) {
            return TaskListViewModel(
                application, TaskRepository(
                    TaskDatabase.getInstance(application)
                ),
                TaskItemRepository(application),
                TaskEventNotifier.getInstance()
            ) as T
        }
        return super.create(modelClass)
    }
}
