/*
 * Updates the Google Play services security provider once per process, using the first activity
 * that starts as the host for any recovery dialog. install fetches a lazily created singleton and,
 * unless a success was already recorded, registers lifecycle callbacks. The first
 * onActivityStarted binds that activity, starts ProviderInstaller.installIfNeededAsync with this
 * object as listener, and unregisters the callbacks. The listener methods then record success, or
 * show a resolution dialog or a toast on failure, and both clear the bound activity so it is not
 * held afterwards.
 */
package com.dalnolor.zentaza.utils;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

public class SecurityProviderInstaller implements ProviderInstaller.ProviderInstallListener {
    /**
     * Single shared instance, created by getInstance and kept for the life of the process, so
     * providerInstalled persists across install calls.
     */
    private static SecurityProviderInstaller instance;

    /**
     * Startup activity to bound, this can be null sometimes.
     */
    private Activity activity;
    /**
     * If success status got applied
     */
    private boolean providerInstalled;
    /**
     * Activity lifecycle listener
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Hold reference to application , in case activity not available we can show toast
     */
    private Application application;


    private SecurityProviderInstaller(@NonNull Application application) {
        this.application = application;
    }

    /**
     * Lazy, unsynchronized singleton access; once an instance exists the argument is ignored, so
     * later calls keep the first Application passed.
     */
    private static SecurityProviderInstaller getInstance(Application application) {
        if (instance == null) {
            instance = new SecurityProviderInstaller(application);
        }
        return instance;
    }

    /**
     * Add application lifecycle callback listener, and proceed when its first time activity get opened.
     */
    private void registerLifecycleCallbacks() {
        // After onProviderInstalled has set the flag, further install calls only log and register
        // nothing.
        if (!providerInstalled) {

            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    try {
                        // Only the first started activity is bound; later starts see a non-null
                        // field and do nothing until the field is cleared.
                        if (SecurityProviderInstaller.this.activity == null) {
                            SecurityProviderInstaller.this.activity = activity;
                            // Runs asynchronously and reports back through onProviderInstalled or
                            // onProviderInstallFailed on this same instance.
                            ProviderInstaller.installIfNeededAsync(SecurityProviderInstaller.this.activity, SecurityProviderInstaller.this);

                            //unregister on callback get first activity
                            SecurityProviderInstaller.this.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);

                            // Cleared so that onProviderInstalled finds no callbacks left to
                            // unregister.
                            SecurityProviderInstaller.this.lifecycleCallbacks = null;
                        }
                    } catch (Exception t) {
                        Utility.logError("Failed to patch", "SecurityPatch", t);
                    }

                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    try {
                        // Only the bound activity is forgotten; with no activity bound the field
                        // is null, equals returns false and nothing changes.
                        if (activity.equals(SecurityProviderInstaller.this.activity)) {
                            SecurityProviderInstaller.this.activity = null;
                        }
                    } catch (Exception t) {
                        Utility.logError("Failed to patch", "SecurityPatch", t);
                    }
                }
            };
            // Callbacks stay registered until the first activity start, so installation waits for
            // an activity that can host a dialog.
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } else {
            Utility.logVerbose("Already patched", "SecurityProviderInstaller");
        }
    }

    /**
     * Register with application lifecycle to patch Android Security provider.
     *
     * @param application Application
     */
    public static void install(@NonNull Application application) {
        SecurityProviderInstaller securityProviderInstaller = getInstance(application);
        securityProviderInstaller.registerLifecycleCallbacks();

    }

    /**
     * Toast failed message
     */
    private void showInstallFailure() {
        try {
            // Uses the application context, so the toast can be shown even when no activity is
            // bound.
            Toast.makeText(application, R.string.provider_failed, Toast.LENGTH_LONG).show();
            Utility.logVerbose("onProviderInstallerNotAvailable", "SecurityProviderInstaller");
        } catch (Exception t) {
            Utility.logError("onProviderInstallerNotAvailable", "SecurityProviderInstaller", t);
        }
    }

    @Override
    public void onProviderInstalled() {
        try {
            // Set first so a later install call skips registration even if the unregister step
            // below throws.
            providerInstalled = true;
            activity = null;
            // The guard is needed because onActivityStarted already nulls the field after
            // unregistering.
            if (lifecycleCallbacks != null) {
                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            Utility.logVerbose("Google Provider is available", "SecurityProviderInstaller");
        } catch (Exception t) {
            Utility.logError("onProviderInstalled ", "SecurityProviderInstaller", t);
        }

    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        try {
            // Without a bound activity there is no host for a dialog, so the failure is only
            // logged and no toast is shown.
            if (activity != null) {
                GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                // Resolvable errors are passed to showErrorDialogFragment with the bound activity.
                // Cancelling shows the failure toast.
                if (googleApiAvailability.isUserResolvableError(errorCode)) {
                    googleApiAvailability.showErrorDialogFragment(activity, errorCode, 1, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showInstallFailure();
                        }
                    });
                } else {
                    // Errors the user cannot resolve go straight to the toast.
                    showInstallFailure();
                }

            } else {
                Utility.logVerbose("onProviderInstallFailed but activity not available to recover", "SecurityProviderInstaller");
            }
        } catch (Exception t) {
            Utility.logError("onProviderInstallFailed ", "SecurityProviderInstaller", t);
        } finally {
            // Runs on every outcome, including exceptions, so the activity reference is not kept
            // past the failure callback.
            activity = null;
        }
    }
}
