package app.tasks

import android.content.Context
import com.dalnolor.zentaza.tasks.data.TaskDatabase

object TaskListChecker {

  /** Returns <code>true</code> when the database currently contains at least one task. */
  @JvmStatic
  fun hasTasks(context: Context): Boolean {
    // Any failure opening or reading the database reports no tasks.
    return try {
      // Application context so the database is not tied to a shorter-lived context.
      val database = TaskDatabase.getDatabase(context.applicationContext)
      !database.getTaskDao().getAllTaskRewards().isEmpty()
    } catch (e: Exception) {
      false
    }
  }
}
