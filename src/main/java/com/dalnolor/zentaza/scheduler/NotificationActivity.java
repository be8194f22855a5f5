/*
 * A fullscreen activity whose only content is an alert dialog pinned to the top of the window,
 * titled with the app name, and whose OK button finishes the activity. The dialog is rebuilt and
 * shown on every onResume and dismissed in onPause, so at most one dialog is showing and none
 * remains while the activity is paused. Each lifecycle step is logged under one fixed tag.
 */
package com.dalnolor.zentaza.scheduler;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalnolor.zentaza.R;

import app.util2.AppUtils;

public class NotificationActivity extends AppCompatActivity {

    private AlertDialog alertDialog;

    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The fullscreen flag hides the status bar, and a failure here is only logged.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }catch (Exception e){
            AppUtils.logException("onCreate", "ContactAcUpgradeActivitytivity", e);
        }
    }


    public void onDestroy(){
        super.onDestroy();
        AppUtils.logDebug("onDestroy", "ContactAcUpgradeActivitytivity");
    }

    public void onPause() {
        super.onPause();
        AppUtils.logDebug("onPause", "ContactAcUpgradeActivitytivity");
        // Dismissing the dialog before the activity leaves the foreground stops it from outliving
        // its window, and onResume then builds a new one.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // Clearing the field first means a failed build leaves it null rather than pointing at
            // an old dialog.
            alertDialog = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });
            alertDialog = builder.create();
            // The dialog's own window is moved to the top of the screen before show is called.
            alertDialog.getWindow().setGravity(Gravity.TOP);
            alertDialog.show();
            AppUtils.logDebug("onResume", "ContactAcUpgradeActivitytivity");
        }catch (Exception e) {

        }
    }

}
