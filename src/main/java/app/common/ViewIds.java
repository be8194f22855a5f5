package app.common;

import com.dalnolor.zentaza.R;

public final class ViewIds {

    public static final int title = R.id.title;
    public static final int subtitle = R.id.subtitle;
}
