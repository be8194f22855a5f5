// Stand-in for Google Play's age-signals service (com.google.android.play:age-signals, not on Maven Central).
// Only the members the app calls. No Play Store runs here, so every check fails as it does on a device without it.
package com.google.android.play.agesignals;

import android.content.Context;

public final class AgeSignalsManagerFactory {
    private AgeSignalsManagerFactory() {}

    public static AgeSignalsManager create(Context context) {
        return new AgeSignalsManager();
    }
}
