package tasks.viewmodel

import android.app.Application
import androidx.lifecycle.b1_2
import androidx.lifecycle.y0
import com.dalnolor.zentaza.tasks.data.TaskDatabase
import com.dalnolor.zentaza.tasks.parent.details.TaskDetailsViewModel

class TaskDetailsViewModelFactory(private val application: Application, private val taskId: Long?, private val profileId: Long) : b1_2.d_2() {

    /**
     * Only TaskDetailsViewModel is built here, with a new repository over
     * TaskDatabase.getInstance; other classes go to the base factory.
     */
    override fun <T : y0> a(modelClass: Class<T>): T {

        return if (modelClass.isAssignableFrom(TaskDetailsViewModel::class.java)) {
            // The unchecked cast holds because the class check above passed.
            TaskDetailsViewModel(TaskRepository(TaskDatabase.getInstance(application)), taskId, profileId) as T
        } else {
            super.a(modelClass)
        }
    }

}
