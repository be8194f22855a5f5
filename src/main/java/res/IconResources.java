package res;

import com.dalnolor.zentaza.R;

public final class IconResources {

    public static final int notificationIcon = R.drawable.kp_notification_1;
}
