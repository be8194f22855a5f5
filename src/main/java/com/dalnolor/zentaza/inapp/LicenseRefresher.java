/*
 * Refreshes the signed-in account's license in the background, then runs an optional callback.
 * Nothing happens when GlobalDataHolder.sdkVersion is 20 or below, not even the callback. Without
 * a user id the callback runs at once on the caller's thread. With one, a background task starts
 * the license fetch, whose result is applied before the callback runs, and alongside it asks
 * WebPurchaseReporter and the remote control integration to refresh for the same account.
 */
package com.dalnolor.zentaza.inapp;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.KpRcIntegration;
import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.library.singlesignon.SingleSignOn;

public class LicenseRefresher {
    public static void refreshLicense(final Context context, final Runnable onAfterFetch) {
        try {
            if (GlobalDataHolder.sdkVersion > 20) {

                if (Utility.getUserId(context) != null && !Utility.getUserId(context).equalsIgnoreCase("")) {
                    AsyncTask.execute(() -> {
                        try {
                            // The fetched data is applied first and only then is onAfterFetch run;
                            // a failure inside onAfterFetch is logged on its own, so it is not
                            // reported as a license error.
                            SingleSignOn.fetchLicense(Utility.getUserId(context), "kp", licenseData -> {
                                try {
                                    Utility.applyLicenseDetails(licenseData, context);
                                    if (onAfterFetch != null) {
                                        try {
                                            onAfterFetch.run();
                                        } catch (Exception ex) {
                                            Utility.logError("SettingsActivity fetchLicenseDetail Error: ", "LicenseManager", ex);
                                        }
                                    }
                                } catch (Exception ex) {
                                    Utility.logVerbose("Setting License DetailsException " + ex.getMessage(), "LicenseManager");
                                }
                            });
                            // Report a web purchase of the other product; gated by the analytics setting
                            // inside WebPurchaseReporter.
                            WebPurchaseReporter.observeProduct(context, Utility.getUserId(context), "kw");
                            // Let the remote control integration refresh for the same account.
                            KpRcIntegration kidsRemote = (KpRcIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
                            // The policy is applied only when an integration of that type is
                            // registered.
                            if (kidsRemote != null) {
                                kidsRemote.applyPolicy(context, Utility.getUserId(context));
                            }
                        } catch (Exception ex) {
                            Utility.logVerbose("Fetching License Exception " + ex.getMessage(), "LicenseManager");
                        }
                    });
                } else {
                    // With no account to fetch for, the caller continues straight away.
                    if (onAfterFetch != null)
                        onAfterFetch.run();
                }
            }
        } catch (Exception ex) {
            Utility.logVerbose("Fetching License Exception " + ex.getMessage(), "LicenseManager");

        }
    }
}
