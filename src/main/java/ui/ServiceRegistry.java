package ui;

import android.content.Context;

/** Holds the application context for the settings screens; SettingsActivity sets it up in onCreate. */
public final class ServiceRegistry {
    private static final ServiceRegistry INSTANCE = new ServiceRegistry();
    private Context context;

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
