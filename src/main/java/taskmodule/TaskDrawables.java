package taskmodule;

import com.dalnolor.zentaza.R;

public final class TaskDrawables {
   public static final int task_brush_teeth = R.drawable.task_brush_teeth;
   public static final int task_clean_room = R.drawable.task_clean_room;
   public static final int task_feed_pet = R.drawable.task_feed_pet;
   public static final int task_fold_laundry = R.drawable.task_fold_laundry;
   public static final int task_generic = R.drawable.task_generic;
   public static final int task_groceries = R.drawable.task_groceries;
   public static final int task_homework = R.drawable.task_homework;
   public static final int task_make_bed = R.drawable.task_make_bed;
   public static final int task_put_away_toys = R.drawable.task_put_away_toys;
   public static final int task_read_book = R.drawable.task_read_book;
   public static final int task_school_bag = R.drawable.task_school_bag;
   public static final int task_set_table = R.drawable.task_set_table;
   public static final int task_take_out_trash = R.drawable.task_take_out_trash;
   public static final int task_tidy_desk = R.drawable.task_tidy_desk;
   public static final int task_vacuum = R.drawable.task_vacuum;
   public static final int task_walk_dog = R.drawable.task_walk_dog;
   public static final int task_wash_dishes = R.drawable.task_wash_dishes;
   public static final int task_wash_hands = R.drawable.task_wash_hands;
   public static final int task_water_plants = R.drawable.task_water_plants;
}
