package logging;

import android.util.Log;

/**
 * The app's error log for library and helper code: messages go to the Android log under the
 * caller's tag.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(String message, String tag) {
        Log.i(tag, message);
    }

    public static void log(String message, String tag, Throwable e) {
        Log.w(tag, message, e);
    }

    public static void logError(String message, String tag, Throwable e) {
        Log.e(tag, message, e);
    }

    public static void logException(String message, String tag, Throwable e) {
        Log.e(tag, message, e);
    }
}
