/*
 * Forwards the user elsewhere on launch. When the lock is off, it closes at once. Otherwise it
 * starts ZentaZaNowActivity if GlobalDataHolder reports an exit in progress, or else
 * LaunchActivity with mode LAUNCH_AUTO_START.
 */
package com.dalnolor.zentaza;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnolor.zentaza.activities.ZentaZaNowActivity;

public class LockActivityWithGrownUpMode extends AppCompatActivity
 {
    @Override
    public void onCreate(Bundle state) {
	super.onCreate(state);
	if (!LockManager.isLockEnabled(this)) {
	    finish();
	} else {
	    Intent i;
        // While exiting, opens ZentaZaNowActivity. Otherwise it opens LaunchActivity in
        // auto-start mode.
        if(GlobalDataHolder.isExiting()){
            i = new Intent(getApplicationContext(), ZentaZaNowActivity.class);
        }else {
            i = new Intent(getApplicationContext(), LaunchActivity.class);
            Bundle extras = new Bundle();
            extras.putString("mode", "LAUNCH_AUTO_START");
            i.putExtras(extras);
        }
	    startActivity(i);
	    // Finishing right after startActivity keeps this screen off the back stack in both
	    // branches.
	    finish();
	}
	
    }
}
