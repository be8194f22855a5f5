package app.taskmodule;

import com.dalnolor.zentaza.R;

public final class PluralResIds {
   public static final int tasksLeftNoStreak = R.plurals.tasks_left_no_streak;
   public static final int tasksLeftWithStreak = R.plurals.tasks_left_with_streak;
}
