package tasks.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnolor.zentaza.tasks.data.TaskDatabase
import com.dalnolor.zentaza.tasks.parent.details.TaskDetailsViewModel

class TaskDetailsViewModelFactory(private val application: Application, private val taskId: Long?, private val profileId: Long) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Only TaskDetailsViewModel is built here, with a new repository over
     * TaskDatabase.getDatabase; other classes go to the base factory.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        return if (modelClass.isAssignableFrom(TaskDetailsViewModel::class.java)) {
            // The unchecked cast holds because the class check above passed.
            TaskDetailsViewModel(TaskRepository(TaskDatabase.getDatabase(application)), taskId, profileId) as T
        } else {
            super.create(modelClass)
        }
    }

}
