/*
 * Updates the device's security provider through Google Play services, using the first activity
 * the app starts. install creates or reuses the singleton, which registers lifecycle callbacks
 * unless an earlier install has already succeeded. The callbacks and the install listener share
 * the instance fields. activity holds the activity handed to the installer until an outcome, a
 * destroy or a failure clears it. lifecycleCallbacks holds the registration until it is removed,
 * and patched turns true on success. A failed install may show a Play services recovery dialog on
 * the stored activity, or a toast.
 */
package app.insets;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

/**
 * Singleton that waits for the first started activity and passes it to ProviderInstaller.installIfNeededAsync with itself as
 * listener. The outcome comes back through onProviderInstalled() or onProviderInstallFailed().
 */
public class SecurityProviderPatcher implements ProviderInstaller.ProviderInstallListener {
    /**
     * Created on the first install call and reused after that.
     */
    private static SecurityProviderPatcher instance;
    private Activity activity;
    private Application application;
    /**
     * Only a successful install sets this, and once it is true install no longer registers
     * callbacks.
     */
    private boolean patched;
    /**
     * Held so that the same object can be unregistered from either onActivityStarted or
     * onProviderInstalled.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private SecurityProviderPatcher(Application application) {
        this.application = application;
    }

    /**
     * Once the instance exists, later calls ignore their argument and keep the first Application.
     */
    private static SecurityProviderPatcher getInstance(Application application) {
        if (instance == null) {
            instance = new SecurityProviderPatcher(application);
        }
        return instance;
    }

    private void showProviderError() {
        try {
            // Uses the application context, so the toast can be shown even when no activity is
            // stored.
            Toast.makeText(application, R.string.provider_failed, Toast.LENGTH_LONG).show();
            Utility.logVerbose("onProviderInstallerNotAvailable", "SecurityProviderInstaller");
        } catch (Exception e) {
            Utility.logError("onProviderInstallerNotAvailable", "SecurityProviderInstaller", e);
        }
    }

    /**
     * Once onProviderInstalled() has set patched, this only logs.
     */
    private void patchSecurityProvider() {
        if (!patched) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    try {
                        // Dropping a destroyed activity keeps the failure path from showing a
                        // dialog on it.
                        if (activity.equals(SecurityProviderPatcher.this.activity)) {
                            SecurityProviderPatcher.this.activity = null;
                        }
                    } catch (Exception e) {
                        Utility.logError("Failed to patch", "SecurityPatch", e);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    try {
                        // Only the first start while no activity is stored triggers the call.
                        // Unregistering right after means later activities are ignored, and
                        // nulling the field lets onProviderInstalled() skip a second unregister.
                        if (SecurityProviderPatcher.this.activity == null) {
                            SecurityProviderPatcher.this.activity = activity;
                            ProviderInstaller.installIfNeededAsync(SecurityProviderPatcher.this.activity, SecurityProviderPatcher.this);
                            SecurityProviderPatcher.this.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                            lifecycleCallbacks = null;
                        }
                    } catch (Exception e) {
                        Utility.logError("Failed to patch", "SecurityPatch", e);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }
            };

            // Callbacks fire only for activities started after this point, so an activity that has
            // already started does not trigger the install.
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } else {
            Utility.logVerbose("Already patched", "SecurityProviderInstaller");
        }
    }

    /**
     * Call this with the Application before the first activity starts, so that start is seen.
     */
    public static void install(Application application) {
        SecurityProviderPatcher installer = SecurityProviderPatcher.getInstance(application);
        installer.patchSecurityProvider();
    }

    @Override
    public void onProviderInstalled() {
        try {
            // Success is recorded first, so a later install call only logs.
            SecurityProviderPatcher.this.patched = true;
            SecurityProviderPatcher.this.activity = null;
            if (lifecycleCallbacks != null) {
                SecurityProviderPatcher.this.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            Utility.logVerbose("Google Provider is available", "SecurityProviderInstaller");
        } catch (Exception e) {
            Utility.logError("onProviderInstalled ", "SecurityProviderInstaller", e);
        }
    }

    /**
     * Needs a stored activity. When the error is user-resolvable a dialog is attempted. Otherwise the
     * error toast is shown, and with no activity only a log line is written.
     */
    @Override
    public void onProviderInstallFailed(int errorCode, Intent intent) {
        try {
            if (activity != null) {
                GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                // Resolvable errors get the dialog from Play services, which can lead the user to
                // a fix.
                if (googleApiAvailability.isUserResolvableError(errorCode)) {
                    // The dialog uses request code 1, and cancelling it shows the error toast as
                    // well.
                    googleApiAvailability.showErrorDialogFragment(activity, errorCode, 1, dialog -> showProviderError());
                } else {
                    showProviderError();
                }
            } else {
                Utility.logVerbose("onProviderInstallFailed but activity not available to recover", "SecurityProviderInstaller");
            }
        } catch (Exception e) {
            Utility.logError("onProviderInstallFailed ", "SecurityProviderInstaller", e);
        } finally {
            // Cleared on every outcome, so the stored activity is not kept past this callback.
            activity = null;
        }
    }
}
