package app.tasks.res;

import com.dalnolor.zentaza.R;

public final class StringResIds {
   public static final int timerRewardFormat = R.string.tasks_timer_reward_format;
   public static final int categoryRewardFormat = R.string.tasks_category_reward_format;
   public static final int appRewardFormat = R.string.tasks_app_reward_format;
   public static final int defaultAppName = R.string.tasks_default_app_name;
   public static final int defaultCategoryName = R.string.tasks_default_category_name;
}
