package app.tasks.res;

import com.dalnolor.zentaza.R;

public final class DrawableRes {
   public static final int placeholder = R.drawable.login_user_placeholder;
   public static final int checkedBackground = R.drawable.tasks_checked_background;
   public static final int checkedIcon = R.drawable.baseline_check_white_36dp;
   public static final int uncheckedBackground = R.drawable.tasks_unchecked_background;
}
