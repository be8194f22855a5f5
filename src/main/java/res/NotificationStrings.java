package res;

import com.dalnolor.zentaza.R;

public final class NotificationStrings {

    public static final int notificationTitle = R.string.find_device_notification;
}
