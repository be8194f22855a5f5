package app.taskmodule;

import com.dalnolor.zentaza.R;

public final class ArrayResIds {
   public static final int taskNames = R.array.tasks_task_names;
}
