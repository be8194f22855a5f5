package com.dalnolor.zentaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    @Test
    public void delayedRatingReminderIsPostedUnderItsId() {
        Application app = RuntimeEnvironment.getApplication();
        Notification reminder = new Notification.Builder(app, "default").setContentTitle("Rate").build();
        // what the rating view's alarm delivers to the manifest's receiver
        Intent alarm = new Intent(app, NotificationReceiver.class);
        alarm.putExtra("notification_id", 994);
        alarm.putExtra("notification", reminder);

        app.sendBroadcast(alarm);
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertEquals("Rate", shadowOf(manager).getNotification(994).extras.getString(Notification.EXTRA_TITLE));
    }
}
