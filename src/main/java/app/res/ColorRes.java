package app.res;

import com.dalnolor.zentaza.R;

public final class ColorRes {
   public static final int dayTextDisabled = R.color.tasks_day_text_disabled;
   public static final int inProgressTint = R.color.tasks_in_progress_tint;
   public static final int dayLabel = R.color.tasks_day_label;
}
