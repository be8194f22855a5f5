package testutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * KidsLauncher.onCreate starts RemoteConfigFetcher, which writes its flags (tabs, banner, grown-up mode...) from its
 * own thread when the fetch completes; a flag a test sets before that is overwritten.
 */
public final class RemoteConfigFlags {
    private RemoteConfigFlags() {}

    /** Waits for the start's fetch to have written its flags: ageSignalRequired is the last it writes. */
    public static void awaitStartFetch(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (int i = 0; i < 300 && !prefs.contains("ageSignalRequired"); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
