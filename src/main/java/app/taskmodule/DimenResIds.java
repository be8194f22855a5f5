package app.taskmodule;

import com.dalnolor.zentaza.R;

public final class DimenResIds {
   public static final int itemSpacing = R.dimen.tasks_item_spacing;
}
