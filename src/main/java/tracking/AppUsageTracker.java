package tracking;

import android.app.Application;

import com.dalnolor.zentaza.Utility;

/**
 * Counts the timer's used time while the watchdog runs: start sets a fresh mark, so time while
 * the service was stopped does not count; stop adds the time since the last mark and stores it.
 */
public class AppUsageTracker {
    private final Application application;

    public AppUsageTracker(Application application) {
        this.application = application;
    }

    public void start() {
        Utility.restartTimeUsage();
    }

    public void stop() {
        Utility.saveTimeUsage(application);
    }
}
