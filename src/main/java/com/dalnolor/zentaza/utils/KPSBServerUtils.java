/*
 * Synchronizes a stored purchase with the server through the SingleSignOn library and writes the
 * outcome to the local subscription settings. syncPurchase takes one of two paths: a nonzero
 * actionType sends the stored payment data as a subscription notification, while zero fetches
 * license details for the user. Both paths report success to the caller's GetNotifyResult and then
 * pass the server reply to applySyncResult. applySyncResult builds a subscription payload from the
 * current time when actionType is 0, or from the reply's last_date otherwise.
 */
package com.dalnolor.zentaza.utils;

import android.content.Context;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.library.singlesignon.SingleSignOn;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class KPSBServerUtils {

    /**
     * Always returns false; the real outcome arrives later through getNotifyResult, which is
     * called only when a server request is actually made. dateFormatString is sent as the plan
     * name and is also passed to computeLastDate.
     */
    public static boolean syncPurchase(Context context, String dateFormatString, int actionType, String sku, GetNotifyResult getNotifyResult) {

        JSONObject purchaseObjectssoFormat = null;
        String token = null;

        try {


        // Without stored payment data, both values stay null, and the notification path sends
        // nothing.
        if (!Utility.getPaymentData(context).equalsIgnoreCase("")) {
            JSONObject purchaseObject = new JSONObject(Utility.getPaymentData(context));
            Date currentDate = Calendar.getInstance().getTime();
            // Formats local time with no zone offset, in the form yyyy-MM-ddTHH:mm:ss.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            String formattedDate = formatter.format(currentDate);
            purchaseObjectssoFormat = new JSONObject();
            purchaseObjectssoFormat.put("account_id", Utility.getUserId(context));
            purchaseObjectssoFormat.put("product_id", sku);
            purchaseObjectssoFormat.put("name", dateFormatString);
            // next_date is the current time, and last_date comes from Utility.computeLastDate for
            // this action type and plan name.
            purchaseObjectssoFormat.put("next_date", formattedDate);
            purchaseObjectssoFormat.put("last_date", formatter.format(Utility.computeLastDate(actionType, dateFormatString, context)));
            purchaseObjectssoFormat.put("recurring_status", "active");
            // The payment data is parsed a second time into a separate object for the payment_data
            // field.
            JSONObject paymentInfo = new JSONObject(Utility.getPaymentData(context));
            purchaseObjectssoFormat.put("payment_data", paymentInfo);
            // getString throws JSONException when purchaseToken is missing; the outer catch
            // absorbs it, so no request is sent.
            token = purchaseObject.getString("purchaseToken");

        } else {
            purchaseObjectssoFormat = null;
            token = null;
        }

        if (actionType != 0) {
            if (purchaseObjectssoFormat != null && token != null) {
                SingleSignOn.notifySubscription(purchaseObjectssoFormat, "google-play", token, (success, object) -> {
                    getNotifyResult.onResult(success);
                    // A failed call marks the purchase as pending; a successful call with a null
                    // reply leaves the pending flag unchanged.
                    if(success) {
                        if (object != null) {
                            applySyncResult(context, object, 1);
                            Utility.setPendingPurchase(context, false);
                        }
                    }else
                    {
                       Utility.setPendingPurchase(context,true);
                    }
                });
            }
        } else {
            // License details are fetched only for a non-null, non-empty user id.
            if (Utility.getUserId(context) != null && !Utility.getUserId(context).equalsIgnoreCase("")) {
                SingleSignOn.fetchLicenseDetails(Utility.getUserId(context), sku, (success, object) -> {
                    getNotifyResult.onResult(success);
                    if (success) {
                        if (object != null) {
                            applySyncResult(context, object, 0);
                        }
                    }
                });
            } else {
                // Without a user id, the local payload is still written just as after a successful
                // fetch, but the server is not contacted and the callback is not called.
                applySyncResult(context, null, 0);
            }
        }

        }
        catch (Exception ex)
        {
           ex.printStackTrace();
        }
        return false;
    }

    /**
     * object is read only when actionType is nonzero, and it must then be a JSON string holding
     * last_date; otherwise the exception is printed, no payload is saved, and the sync-started
     * flag stays set.
     */
    public static void applySyncResult(Context context, String object, int actionType) {
        try {
            // Set before either branch runs, so it is true even when a later step fails.
            Utility.setSyncStarted(context, true);

                if (actionType == 0) {

                    Date currentDate = Calendar.getInstance().getTime();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    String formattedDate = formatter.format(currentDate);
                    // The first argument is "1" on this path and "0" on the other, each paired
                    // with a different date.
                    String paymentPayload = Utility.createSubscriptionPayload("1", formattedDate);
                    Utility.saveSubscriptionPayload(context, paymentPayload);

                } else {

                    JSONObject val = new JSONObject(object);
                    String lastDate = val.getString("last_date");
                    String paymentPayload = Utility.createSubscriptionPayload("0", lastDate);
                    Utility.saveSubscriptionPayload(context, paymentPayload);
                    // The subscription status is set only on the nonzero path.
                    Utility.setSubscriptionStatus(context, true);

                    // An empty last_date still goes into the payload but is not stored by
                    // setLastDate.
                    if (lastDate != null && !lastDate.equalsIgnoreCase("")) {
                        Utility.setLastDate(context, lastDate);
                    }
                }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives whether the server request succeeded, and is called before the local settings are
     * updated.
     */
    public  interface GetNotifyResult{

        public void onResult(boolean success);
    }
}
