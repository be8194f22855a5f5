// Stand-in for Google Play's age-signals service (see AgeSignalsManagerFactory): the check fails, the store is absent.
package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AgeSignalsManager {
    public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        return Tasks.forException(new IllegalStateException("Play age signals service is not available"));
    }
}
