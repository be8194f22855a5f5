package app.res;

import com.dalnolor.zentaza.R;

public final class DrawableRes {
   public static final int selectedDayBackground = R.drawable.tasks_selected_day_background;
   public static final int stateComplete = R.drawable.tasks_state_complete;
   public static final int stateInProgress = R.drawable.tasks_state_in_progress;
   public static final int stateMissed = R.drawable.tasks_state_missed;
}
