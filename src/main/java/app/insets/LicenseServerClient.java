/*
 * Talks to the license server through SingleSignOn and records the results on the device through
 * Utility. extendLicense verifies a license and, when the reply passes its check and carries a
 * response, saves a last date that many days ahead. reportPurchase sends the purchase to the
 * server and then asks for the current license and applies it. Replies arrive in lambdas, which
 * pass their error to the caller's ErrorCallback and hand server responses to storeLicenseDate.
 * Around each failure log, recordLicenseFailure sets the user's email and id as Crashlytics custom
 * keys and clearLicenseFailureFlags blanks them again.
 */
package app.insets;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.KpRcIntegration;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.library.singlesignon.SingleSignOn;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class LicenseServerClient {

    /**
     * Sends a verification only when the account id is non-empty. The request runs asynchronously, and this
     * method always returns false whatever the outcome.
     */
    public static boolean extendLicense(Context context, String subscriptionIAP, LicenseServerClient.ErrorCallback callback) {
        try {
            // The license length in days, truncated to int, sets how far ahead the saved last date
            // lies.
            int license_period = (int) Utility.getLicenseDays(context);

            if (Utility.getUserId(context) != null && !Utility.getUserId(context).equalsIgnoreCase("")) {
                SingleSignOn.verifyLicense(subscriptionIAP, Utility.getUserId(context),
                        license_period,
                        (success, response, error) -> {
                            try {

                                boolean successInternal = success && (error != null);

                                // The callback hears every reply before any date is saved, and the
                                // error it receives may be null.
                                callback.onError(error);

                                if (successInternal && response != null) {
                                    // Example: with a license length of 30 days, the saved value
                                    // is the current local time moved 30 days ahead, written in
                                    // the same text pattern that storeLicenseDate uses.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.add(Calendar.DATE, license_period);
                                    Date new_Date = calendar.getTime();
                                    String lastDate = sdf.format(new_Date);
                                    Utility.setLastDate(context, lastDate);
                                }
                            } catch (Exception e) {
                                // Errors inside the reply, including any thrown by the callback
                                // itself, are only logged.
                                Utility.logError("error extending license", "KPSBServerUtils", e);
                            }
                        });
            } else {
                // No account to extend: the caller still hears back, with the failure.
                callback.onError(new IllegalStateException("no user id"));
            }

        } catch (Exception e) {
            // This is reached when a step before the request throws, and in that case the callback
            // is never called.
            Utility.logError("error extending license 2", "KPSBServerUtils", e);
        }
        return false;
    }

    /**
     * Receives the error from each server reply and from the missing-user case of extendLicense,
     * and a null argument can arrive.
     */
    public interface ErrorCallback {
        void onError(Exception ex);
    }

    /*
        This function submits the purchase details to the license server
     */
    public static boolean reportPurchase(Context context, String orderId, int licenseType, String productId, LicenseServerClient.ErrorCallback callback) {
        try {
            JSONObject pJson = new JSONObject();
            // Stays null when no payment data is stored, and that stops the submit for non-zero
            // license types.
            String purchaseToken = null;

            // Payment data is stored as JSON text. It is parsed once for the token and again to
            // embed a separate copy in the request.
            if (!Utility.getPaymentData(context).equalsIgnoreCase("")) {
                JSONObject pData = new JSONObject(Utility.getPaymentData(context));
                Date currentDate = Calendar.getInstance().getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                String nxtDate = sdf.format(currentDate);
                pJson.put("account_id", Utility.getUserId(context));
                pJson.put("product_id", productId);
                pJson.put("name", orderId);
                // next_date carries the current time, and last_date comes from computeLastDate for this type
                // and order.
                pJson.put("next_date", nxtDate);
                String lastDate = sdf.format(Utility.computeLastDate(licenseType, orderId, context));
                pJson.put("last_date", lastDate);
                pJson.put("recurring_status", "active");
                JSONObject paymentdata = new JSONObject(Utility.getPaymentData(context));
                pJson.put("payment_data", paymentdata);
                // Payment data without a purchaseToken string throws here, and the outer catch
                // then skips both the submit and the license fetch.
                purchaseToken = pData.getString("purchaseToken");
            }

            // Type 0 goes through submitLicenseRequest keyed by user and product. Any other type
            // sends the JSON built above together with the purchase token.
            if (licenseType == 0) {
                if (Utility.getUserId(context) != null && !Utility.getUserId(context).equalsIgnoreCase("")) {
                    SingleSignOn.submitLicenseRequest(
                            Utility.getUserId(context), productId,
                            (success, response, error) -> {
                                boolean successInternal = success && (error != null);

                                if (error != null) {
                                    // The failure keys are set before the log call and blanked
                                    // after it, so they are present only while this error is
                                    // logged.
                                    recordLicenseFailure(context);

                                    Utility.logError("Failed to notify lifetime license email" + Utility.getUserEmail(context) +
                                            "userId" + Utility.getUserId(context), "KPSBServerUtils", error);

                                    clearLicenseFailureFlags();
                                }

                                callback.onError(error);
                                if (successInternal && response != null) {
                                    storeLicenseDate(context, response, 0);
                                }
                            });
                } else {
                    // Without a user id nothing is sent: the current time is stored as a type 0
                    // date, and the callback is not called.
                    storeLicenseDate(context, null, 0);
                }
            } else {
                if (purchaseToken != null) {
                    SingleSignOn.submitJsonRequest(pJson, "google-play", purchaseToken,
                            (success, response, error) -> {
                                boolean successInternal = success && (error != null);
                                if (error != null) {
                                    recordLicenseFailure(context);

                                    Utility.logError("Failed to notify sub license email" + Utility.getUserEmail(context),
                                            "KPSBServerUtils", error);

                                    clearLicenseFailureFlags();
                                }
                                callback.onError(error);
                                // A passing reply with a response stores the date and clears the
                                // pending flag. A passing reply with no response leaves the flag
                                // as it was, and any other reply marks the purchase pending.
                                if (successInternal) {
                                    if (response != null) {
                                        storeLicenseDate(context, response, 1);
                                        Utility.setPendingPurchase(context, false);
                                    }
                                } else {
                                    Utility.setPendingPurchase(context, true);
                                }
                            });
                }
            }

            // This is requested right after the submit call, not from its callback, so it does not
            // wait for the submit's reply.
            SingleSignOn.fetchLicense(Utility.getUserId(context), "kp",
                    licenseData -> {
                        try {
                            Utility.applyLicenseDetails(licenseData, context.getApplicationContext());
                            KpRcIntegration integration = (KpRcIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
                            if (integration != null) {
                                integration.applyPolicy(context, Utility.getUserId(context));
                            }
                        } catch (Exception e) {
                            // A failure while applying the details is logged between the failure
                            // keys, the same way as the submit errors.
                            recordLicenseFailure(context);
                            Utility.logError("Failed to get license details", "KPSBServerUtils", e);
                            clearLicenseFailureFlags();
                        }
                    });


        } catch (Exception e) {
            // This catches only failures raised while this method runs, not those inside the reply
            // lambdas.
            recordLicenseFailure(context);
            Utility.logError("Failed to notify license " + licenseType + " email" + Utility.getUserEmail(context) +
                    "userId" + Utility.getUserId(context), "KPSBServerUtils", e);

            clearLicenseFailureFlags();
        }

        return false;
    }

    /**
     * Blanks both keys, and Crashlytics errors here are ignored so the cleanup cannot disturb the
     * caller.
     */
    private static void clearLicenseFailureFlags() {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("LicenseFailureUser", "");
            FirebaseCrashlytics.getInstance().setCustomKey("LicenseFailureKeyUser", "");
        } catch (Exception ignored) {
        }
    }

    /**
     * Records the user's email and id as Crashlytics custom keys, so reports made while they are
     * set can be tied to the account.
     */
    private static void recordLicenseFailure(Context context) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("LicenseFailureUser", Utility.getUserEmail(context));
            FirebaseCrashlytics.getInstance().setCustomKey("LicenseFailureKeyUser", Utility.getUserId(context));
        } catch (Exception ignored) {
        }
    }

    /**
     * l6 is set first, so it stays set even if the later steps fail. Type 0 stores the current
     * time with tag "1". Other types take last_date from the response with tag "0" and also pass
     * it to setLastDate when it is non-empty. A null or malformed response throws and is only logged.
     */
    static public void storeLicenseDate(Context context, String response, int licType) {
        try {
            Utility.setSyncStarted(context, true);

            if (licType == 0) {
                Date currentDate = Calendar.getInstance().getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                String lastDate = sdf.format(currentDate);
                // Type 0 records the moment of storing, not a date from the server, so the
                // response may be null for this type.
                String sharedLic = Utility.createSubscriptionPayload("1", lastDate);
                Utility.saveSubscriptionPayload(context, sharedLic);
            } else {
                JSONObject jObj = new JSONObject(response);
                String lastDate = jObj.getString("last_date");
                String sharedLic = Utility.createSubscriptionPayload("0", lastDate);
                Utility.saveSubscriptionPayload(context, sharedLic);

                // This is set only after the payload is saved, so a bad response leaves the
                // subscription status unchanged.
                Utility.setSubscriptionStatus(context, true);
                if (lastDate != null && !lastDate.equalsIgnoreCase("")) {
                    Utility.setLastDate(context, lastDate);
                }
            }
        } catch (Exception e) {
            Utility.logError("error storing license", "KPSBServerUtils", e);
        }
    }
}
