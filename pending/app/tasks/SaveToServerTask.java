/*
 * Background task that sends the server payload built from the application context. Only if that
 * send returns without throwing does it deactivate the KPRC integration, when one is registered,
 * and mark the server sync as done. It then runs an optional callback on the main thread.
 */
package app.tasks;

import android.os.AsyncTask;

import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.KpRcIntegration;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;

public class SaveToServerTask extends AsyncTask<Integer, Integer, Integer> {
   /**
    * May be null; onPostExecute skips it in that case.
    */
   private Runnable callback;

   public SaveToServerTask(Runnable callback) {
      this.callback = callback;
   }

   @Override
   protected Integer doInBackground(Integer... params) {
      Utility.logMessage("SaveToServerTask::doInBackground", "SaveToServerTask");

      try {
         Utility.saveToServer(KidsLauncher.getInstance().getApplicationContext(), Utility.getServerPayload(KidsLauncher.getInstance().getApplicationContext()));

         // Failures after a successful send are caught here and logged under their own message, so
         // the send itself still counts as done and the task goes on to return normally.
         try {
            KpRcIntegration integration = (KpRcIntegration)IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
            if (integration != null) {
               integration.deactivate(KidsLauncher.getInstance().getApplicationContext());
            }

            // Checked first so the flag is only written when it is not already set.
            if (!Utility.isServerSyncDone(KidsLauncher.getInstance().getApplicationContext())) {
               Utility.setServerSyncDone(KidsLauncher.getInstance().getApplicationContext(), true);
            }
         } catch (Exception e) {
            Utility.logError("save to server tasj", "SaveToServerTask", e);
         }
      } catch (Exception e) {
         Utility.logError("GetDalnolorTokenTask", "SaveToServerTask", e);
      }

      // The result is always 0 whatever happened above, so onPostExecute cannot tell success from
      // failure.
      return 0;
   }

   @Override
   protected void onCancelled() {
   }

   @Override
   protected void onPostExecute(Integer result) {
      // Runs on the main thread after doInBackground, regardless of the outcome. An exception from
      // the callback is logged.
      Runnable callback = this.callback;
      if (callback != null) {
         try {
            callback.run();
         } catch (Exception e) {
            Utility.logError("SaveToServerTask::onPostExecute", "SaveToServerTask", e);
         }
      }

   }

   @Override
   protected void onProgressUpdate(Integer... values) {
   }
}
