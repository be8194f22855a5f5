package app;

import com.dalnolor.zentaza.R;

public final class LayoutResIds {
    public static final int item_action = R.layout.item_action;
    public static final int tabs_pager = R.layout.tabs_pager;
}
