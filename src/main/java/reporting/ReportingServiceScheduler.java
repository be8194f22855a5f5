package reporting;

import android.content.Context;
import android.content.Intent;

/** Starts or stops the remote-control reporting service. */
public class ReportingServiceScheduler {

    static final String SERVICE = "com.dalnolor.zentaza.remotecontrol.ReportingService";

    public static void setEnabled(Context context, boolean enabled) {
        Intent intent = new Intent().setClassName(context.getPackageName(), SERVICE);
        if (enabled) {
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }
}
