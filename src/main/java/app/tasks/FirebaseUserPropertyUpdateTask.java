/*
 * Background task that works out a series of device and user flags and passes each one to
 * Utility.setUserProperty, then calls WebPurchaseReporter.onAnalyticsReady. The cancel and
 * post-execute hooks do nothing.
 */
package app.tasks;

import app.common.AppLog;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.inapp.WebPurchaseReporter;

public class FirebaseUserPropertyUpdateTask extends AsyncTask<Void, Void, Void> {
   private Context context;

   public FirebaseUserPropertyUpdateTask(Context context) {
      this.context = context;
   }

   @Override
   protected Void doInBackground(Void... params) {
      try {
         String key = "PaidUser";
         String value;
         if (Utility.isPaidUser(this.context, false)) {
            value = "Yes";
         } else {
            value = "No";
         }

         Utility.setUserProperty(key, value);
         Utility.setUserProperty("KPInstalled", "Yes");
         // The key and value variables are reused for each property, so each pair must be
         // reassigned before its own setUserProperty call.
         key = "KPSBInstalled";
         if (Utility.isPackageInstalled("com.dalnolor.kidsafebrowser", this.context)) {
            value = "Yes";
         } else {
            value = "No";
         }

         Utility.setUserProperty(key, value);
         key = "KPRCReady";
         if (Utility.isRemoteControlEnabled(this.context)) {
            value = "Yes";
         } else {
            value = "No";
         }

         Utility.setUserProperty(key, value);
         key = "KVPInstalled";
         if (Utility.isPackageInstalled("com.dalnolor.kidsvideoplayer", this.context)) {
            value = "Yes";
         } else {
            value = "No";
         }

         Utility.setUserProperty(key, value);
         // These four values are sent as the String.valueOf text of whatever the getters return,
         // not as Yes or No.
         Utility.setUserProperty("isSharedDevice", String.valueOf(Utility.getIsSharedDevice(this.context)));
         Utility.setUserProperty("isAdmin", String.valueOf(Utility.getIsAdminDevice(this.context)));
         Utility.setUserProperty("ageRange", String.valueOf(Utility.getDeviceUserAgeRange(this.context)));
         Utility.setUserProperty("kpLocationEnabled", String.valueOf(AppLog.isDeviceTrackingEnabled(this.context)));
         // Reached only if every property call above returned without throwing.
         WebPurchaseReporter.onAnalyticsReady(this.context);
      } catch (Exception e) {
         Utility.logError("FirebaseUserPropUpdateTask:doInBackground", "FirebaseUserPropUpdateTask", e);
      }

      return null;
   }

   @Override
   protected void onCancelled() {
   }

   @Override
   protected void onPostExecute(Void result) {
   }
}
