package app.resources;

import com.dalnolor.zentaza.R;

public final class StringResIds {
   public static final int wizard_step_one = R.string.tasks_wizard_step_one;
   public static final int wizard_step_two = R.string.tasks_wizard_step_two;
   public static final int wizard_step_three = R.string.tasks_wizard_step_three;
   public static final int wizard_step_four = R.string.tasks_wizard_step_four;
   public static final int wizard_step_five = R.string.tasks_wizard_step_five;
}
