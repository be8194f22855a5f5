package notify;

import android.app.Application;

import com.dalnolor.integrations.PushMessageListener;
import com.dalnolor.zentaza.firebase.KPNotificationManager;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Passes push messages that carry data on to KPNotificationManager.
 */
public class PushNotificationListener implements PushMessageListener {
    private Application application;

    public void setApplication(Application application) {
        this.application = application;
    }

    @Override
    public void onMessage(RemoteMessage remoteMessage) {
        if (remoteMessage == null || remoteMessage.getData().isEmpty()) {
            return;
        }
        KPNotificationManager manager = KPNotificationManager.getInstance();
        if (application != null) {
            manager.init(application);
        }
        manager.handleNotificationData(remoteMessage.getData());
    }
}
