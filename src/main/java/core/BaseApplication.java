package core;

import android.app.Application;

/** Base of the app's Application class (KidsLauncher). */
public class BaseApplication extends Application {
}
