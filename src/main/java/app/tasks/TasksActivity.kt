/*
 * Activity that shows the tasks screen and offers a yes/no dialog for confirming a finished task.
 * Each time it is created or receives a new intent, it logs a screen-view analytics event with the
 * current task count.
 */
package app.tasks

import dalnolor.tasks.TaskAnalytics
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.tasks.data.TaskRepository
import java.util.concurrent.Executors

/**
 * Activity host for the Kids task system.
 */
open class TasksActivity : AppCompatActivity(), TaskConfirmationHost {

  override fun confirmCompletion(requestCode: Int, authorized: () -> Unit) {
    // authorized runs only on OK; Cancel just dismisses the dialog.
    AlertDialog.Builder(this)
      .setMessage("Are you done?")
      .setPositiveButton(android.R.string.ok) { _, _ -> authorized() }
      .setNegativeButton(android.R.string.cancel, null)
      .create()
      .show()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.tasks_activity)

    WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true
    WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightNavigationBars = true

    Utility.logEvent("TaskKids")

    handleIntent(intent)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Replaces the stored intent so later getIntent calls see this one.
    setIntent(intent)
    handleIntent(intent)
  }

  private fun handleIntent(intent: Intent?) {
    // Falls back to "launcher" when the intent or its tasks_source extra is absent.
    val source = intent?.getStringExtra("tasks_source") ?: "launcher"
    val appContext = applicationContext
    // A fresh single-thread executor keeps the count query off the main thread; shutdown below
    // lets the queued task finish and then ends the thread.
    val executor = Executors.newSingleThreadExecutor()
    executor.execute {
      try {
        val totalTasks = TaskRepository.create(appContext).getCurrentCounts()
        TaskAnalytics.logTasksScreenViewed(source, totalTasks)
      } catch (ignored: Exception) {
      }
    }
    executor.shutdown()
  }

  companion object
}
