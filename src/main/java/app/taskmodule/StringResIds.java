package app.taskmodule;

import com.dalnolor.zentaza.R;

public final class StringResIds {
   public static final int completeTaskMessage = R.string.tasks_complete_message;
   public static final int confirmLabel = android.R.string.ok;
   public static final int cancelLabel = android.R.string.cancel;
   public static final int deleteTaskMessage = R.string.tasks_delete_message;
   public static final int pitchTitle = R.string.tasks_pitch_title;
   public static final int pitchMessage = R.string.tasks_pitch_message;
   public static final int requiredField = R.string.tasks_required_field;
   public static final int invalidValue = R.string.tasks_invalid_value;
   public static final int valueHint = R.string.tasks_value_hint;
   public static final int timedValueHint = R.string.tasks_timed_value_hint;
   public static final int todayTitle = R.string.tasks_today_title;
   public static final int pastDayTitle = R.string.tasks_past_day_title;
   public static final int tasksDoneOfTotal = R.string.tasks_done_of_total;
   public static final int noTasksToday = R.string.tasks_none_today;
   public static final int allTasksDone = R.string.tasks_all_done;
   public static final int todayShort = R.string.tasks_today_short;
}
