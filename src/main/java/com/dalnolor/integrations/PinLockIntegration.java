/*
 * Declares what a pin-lock module must provide on top of IntegrationModule: saving and checking a
 * pin, locking, suspending and resuming, and start and stop.
 */
package com.dalnolor.integrations;

import android.content.Context;

public interface PinLockIntegration extends IntegrationModule {
    //region Pin lock actions.
    void savePin(Context context, String pin);

    void lock(Context context);

    boolean isLocked(Context context);

    boolean hasPin(Context context);

    void resume(Context context);

    void suspend(Context context);

    boolean isEnabled(Context context);

    void reset(Context context);
    //endregion

    void start(Context context);

    void stop(Context context);

    /**
     * This is the only member that takes no Context. It reports status as an IntegrationStatus.
     */
    IntegrationStatus getStatus();
}
