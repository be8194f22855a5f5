/*
 * Reports a completed purchase to the license server on a background thread when subscription
 * updates are enabled. The product id is classed as suite ("kw") or not ("kp"). Lifetime SKUs are
 * reported with 0 and subscription SKUs with 1, each with its own result handler. Both handlers
 * log and pass the error, or null on success, with the product id to the ErrorHandler. The
 * subscription handler first sends a local broadcast so listeners can refresh.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.insets.LicenseServerClient;
import com.dalnolor.zentaza.inapp.SkuMatcher;

public class UpdateKPSubscriptionTask extends AsyncTask<Void, Void, Void>
{
    private static final String UPDATED_KP_SUBSCRIPTION_INTENT = "com.dalnolor.zentaza.UpdateKPSubscriptionLicenseUpdated";

    private Context context;
    private String productId;
    /**
     * May be null; handleError receives a null exception on success.
     */
    private ErrorHandler callback;

    public UpdateKPSubscriptionTask(Context ctx, String productId, ErrorHandler callback) {
        this.context = ctx;
        this.productId=productId;
        this.callback = callback;
    }

    private void onLifetimePurchaseResult(Exception e) {
        if (e == null)
            Utility.logVerbose("LifeTimePurchaseSuccess", "UpdateKPSubscriptionTask");
        else
            Utility.logError("LifeTimePurchaseError", "UpdateKPSubscriptionTask", e);
        if (callback != null)
            callback.handleError(e,productId);
    }

    private void onSubscriptionResult(Exception e) {
        // Sent before the result is checked, so listeners are notified on failure too.
        Intent dashboardSubscriptionUpdated = new Intent(UPDATED_KP_SUBSCRIPTION_INTENT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(dashboardSubscriptionUpdated);
        if (e == null)
            Utility.logVerbose("SubscriptionUpdateSuccess:: " + productId, "UpdateKPSubscriptionTask");
        else
            Utility.logError("SubscriptionUpdateError:: " + productId, "UpdateKPSubscriptionTask", e);
        if (callback != null)
            callback.handleError(e,productId);
    }

    @Override
    protected Void doInBackground(Void... ids) {
        try {
            if (Utility.isSubscriptionUpdateEnabled(context)) {
                try{
                    String type;
                    // A null productId throws here or at the first equalsIgnoreCase at the latest,
                    // and the inner catch logs it.
                    if (SkuMatcher.isSuite(productId)) {
                        type = "kw";
                    } else {
                        type = "kp";
                    }
                    // The two checks are independent, so an id listed in both groups would be
                    // reported twice, once with each code.
                    if(productId.equalsIgnoreCase(Utility.getLifetimeSubSku(context)) || productId.equalsIgnoreCase(Utility.getSuiteLifetimeSkuFdd(context)))
                    {
                        LicenseServerClient.reportPurchase(context,productId,0,type,this::onLifetimePurchaseResult);
                    }
                    if(productId.equalsIgnoreCase(Utility.getSubscriptionSku(context)) || productId.equalsIgnoreCase(Utility.getYearlySubscriptionSku(context)) || productId.equalsIgnoreCase(Utility.getMonthlySubscriptionSku(context)) || productId.equalsIgnoreCase(Utility.getFirstDayDiscountSku(context)))
                    {
                        LicenseServerClient.reportPurchase(context,productId,1,type,this::onSubscriptionResult);
                    }
                }
                catch(Exception ex) {
                    Utility.logError("UpdateKPSubscriptionTask:doInBackground:", "UpdateKPSubscriptionTask", ex);
                }
            }
        } catch (Exception ex) {
            Utility.logError("UpdateKPSubscriptionTask:doInBackground", "UpdateKPSubscriptionTask", ex);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }

    @Override
    protected void onCancelled() {

    }
}
