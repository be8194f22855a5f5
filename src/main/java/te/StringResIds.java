package te;

import com.dalnolor.zentaza.R;

public final class StringResIds {
   public static final int task = R.string.reward_kind_task;
   public static final int pocketMoney = R.string.reward_kind_pocket_money;
   public static final int tv = R.string.reward_kind_tv;
   public static final int timer = R.string.reward_kind_timer;
   public static final int timerApp = R.string.reward_kind_timer_app;
   public static final int timerCategory = R.string.reward_kind_timer_category;
}
