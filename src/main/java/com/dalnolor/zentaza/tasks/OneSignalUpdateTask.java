/*
 * Background task that reports four Yes/No tags through Utility.sendOneSignalTag: whether the user
 * is a paid user, and whether each of three related packages is installed on the device. The tags
 * are sent in a fixed order inside one try block, so an exception stops the remaining tags and is
 * only logged. The UI-thread callbacks do nothing.
 */
package com.dalnolor.zentaza.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolor.zentaza.Utility;

public class OneSignalUpdateTask extends AsyncTask<Void,Void,Void> {
    /**
     * Kept for the paid-user check and the package lookups in doInBackground.
     */
    private Context context;


    public OneSignalUpdateTask(Context ctx){
            this.context=ctx;
        }
        @Override
        protected Void doInBackground(Void... params) {
            try{
                   // Each check sends exactly one of "Yes" or "No" under its tag name, so the
                   // remote value is overwritten on every run.
                   if(Utility.isPaidUser(this.context,false)){
                        Utility.sendOneSignalTag("PaidUser","Yes");
                    }else
                    {Utility.sendOneSignalTag("PaidUser","No");}

                    if(Utility.isPackageInstalled("com.dalnolor.kidsafebrowser",this.context)){
                        Utility.sendOneSignalTag("KPSBInstalled","Yes");
                    }else
                    {Utility.sendOneSignalTag("KPSBInstalled","No");}

                    if(Utility.isPackageInstalled("com.dalnolor.zentaza.remotecontrol",this.context)){
                        Utility.sendOneSignalTag("KPRCInstalled","Yes");
                    }else
                    {Utility.sendOneSignalTag("KPRCInstalled","No");}

                    if(Utility.isPackageInstalled("com.dalnolor.kidsvideoplayer",this.context)){
                        Utility.sendOneSignalTag("KPVInstalled","Yes");
                    }else
                    {Utility.sendOneSignalTag("KPVInstalled","No");}
                }catch (Exception ex){
                    Utility.logError("SendPinActivity:doInBackground", "SendPinActivityTask", ex);
                }
                // Returns null because the task has no result for the UI thread.
                return null;
        }

        @Override
        protected void onPostExecute(Void v) {

        }
        @Override
        protected void onCancelled() {
        }
    }
