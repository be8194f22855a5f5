package app.resources;

import com.dalnolor.zentaza.R;

public final class DrawableRes {
   public static final int wizard_image_one = R.drawable.tasks_wizard_one;
   public static final int wizard_image_two = R.drawable.tasks_wizard_two;
   public static final int wizard_image_three = R.drawable.tasks_wizard_three;
   public static final int wizard_image_four = R.drawable.tasks_wizard_four;
   public static final int wizard_image_five = R.drawable.tasks_wizard_five;
}
