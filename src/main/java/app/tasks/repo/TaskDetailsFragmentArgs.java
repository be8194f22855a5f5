package app.tasks.repo;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * The arguments of the task details screen (taskDetailsFragment in tasks_parent_graph), as
 * ActionTasksFragmentDirections.ActionToNewTaskFragment writes them: taskId (-1 for a new task)
 * and zentaZaUserId (0 when unset).
 */
public class TaskDetailsFragmentArgs {
  private final long taskId;
  private final long userId;

  private TaskDetailsFragmentArgs(long taskId, long userId) {
    this.taskId = taskId;
    this.userId = userId;
  }

  @NonNull
  public static TaskDetailsFragmentArgs fromBundle(@NonNull Bundle bundle) {
    bundle.setClassLoader(TaskDetailsFragmentArgs.class.getClassLoader());
    return new TaskDetailsFragmentArgs(bundle.getLong("taskId", -1L), bundle.getLong("zentaZaUserId", 0L));
  }

  public long getTaskId() {
    return taskId;
  }

  public long getUserId() {
    return userId;
  }
}
