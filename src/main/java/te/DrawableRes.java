package te;

import com.dalnolor.zentaza.R;

public final class DrawableRes {
   public static final int iconPocketMoney = R.drawable.ic_reward_pocket_money;
   public static final int iconTv = R.drawable.ic_reward_tv;
   public static final int iconTimer = R.drawable.ic_reward_timer;
}
