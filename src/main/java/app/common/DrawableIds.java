package app.common;

import com.dalnolor.zentaza.R;

public final class DrawableIds {

    public static final int notificationicon = R.drawable.kp_notification_1;
}
