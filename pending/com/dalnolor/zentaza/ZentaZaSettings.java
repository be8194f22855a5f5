/*
 * Shows a full-screen settings screen for the child lock, with checkboxes for airplane mode and
 * the home button, plus buttons for feedback email, error reports, a store page and exit. Each
 * resume re-reads both checkbox states from AppPrefs and attaches click listeners that receive
 * this activity. The shared AppPrefs instance is flagged active between onResume and onPause. The
 * package-private methods at the end save the home-button choice and then enable, disable or exit
 * the lock through ChildLock.
 */
package com.dalnolor.zentaza;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

public class ZentaZaSettings extends Activity {
	/**
	 * Copied from AppPrefs on each refreshCheckBoxes call.
	 */
	boolean childLockEnabled;
	CheckBox airplaneModeBox;
	CheckBox homeButtonBox;
	
	boolean initialized = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			
			// The fullscreen flag is set before setContentView.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					             WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			setContentView(R.layout.settings);
			settings = AppPrefs.getInstance();
			
			// Fades from opaque to transparent in 500 ms. Two reverse repeats give three passes
			// (out, in, out), about 1.5 s in all, to draw the eye to the exit button.
			Animation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(500);
			anim.setInterpolator(new LinearInterpolator());
			
			anim.setRepeatCount(2);
						
			anim.setRepeatMode(Animation.REVERSE);
			
			Button btnExit = (Button)findViewById(R.id.btnExit);
			// The exit button flashes only when the home-button setting is on.
			if(settings.isHomeButtonEnabled(getApplicationContext()))
				btnExit.startAnimation(anim);		

		}
		catch (Exception e)
		{
			// Any failure during setup is logged rather than rethrown, so the screen may still
			// open partly built.
			AppPrefs.logError("onCreate", "RattleSetting", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppPrefs.log("onResume", "RattleSetting");
		
		refreshCheckBoxes();
		
		// Set after the checkboxes are refreshed. onPause clears it, so the flag is true only
		// while this screen is in front.
		settings.setSettingsActive(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode ==  KeyEvent.KEYCODE_BACK)
		{
			try
			{					
				// Only shows a notice. The event still reaches the default handler below, which
				// closes the activity as usual.
				Toast.makeText(getApplicationContext(), R.string.starting_kidsHome, Toast.LENGTH_SHORT).show();
			}
			catch (Exception e)
			{
				AppPrefs.logError("onKeyDown", "RattleSetting", e);
			}
			
		}

	    return super.onKeyDown(keyCode, event);
	}

	private AppPrefs settings;

	private void refreshCheckBoxes() {
			
		// Views are looked up again on every resume. The disable and enable methods below read
		// homeButtonBox, so it must be set here first.
		airplaneModeBox = (CheckBox)findViewById(R.id.cBoxAirplandModeOn);
		homeButtonBox = (CheckBox)findViewById(R.id.cBoxHomeButton);
		
		
		childLockEnabled = settings.isChildLockEnabled(getApplicationContext());

		
		// Airplane mode is read through a static AppPrefs call, while the home-button state comes
		// from the stored preferences instance.
		boolean airplaneMode = AppPrefs.isAirplaneModeOn(getApplicationContext());
		boolean homeButton = settings.isHomeButtonEnabled(getApplicationContext());
		
		
		setAirplaneChecked(airplaneMode);
		setHomeButtonChecked(homeButton);
		
		
		// New listeners replace the old ones on each resume. They hold this activity so they can
		// call the package-private methods below.
		airplaneModeBox.setOnClickListener(new AirplaneCheckListener(this));
		homeButtonBox.setOnClickListener(new HomeButtonCheckListener(this));
	}

	private void setAirplaneChecked(boolean airplaneMode) {
		
		if(airplaneModeBox != null)
		{
			airplaneModeBox.setChecked(airplaneMode);
		}
	}

	private void setHomeButtonChecked(boolean homeButton) {
		
		if(homeButtonBox != null)
		{
			if (homeButton)
			{
				homeButtonBox.setChecked(true);
			}
			else
			{
				homeButtonBox.setChecked(false);
			}
		}
	
	}
	

	
	final void setAirplaneMode(boolean airPlane) {
		
		settings.setAirplaneMode(getApplicationContext(), airPlane);
	}
	
	
	private void setHomeButtonEnabled(boolean isChecked) {
		if(!isChecked)
			isChecked = false;
		settings.setHomeButtonEnabled(getApplicationContext(), isChecked != false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppPrefs.log("onDestroy", "RattleSetting");
	}

	@Override
	public void onPause() {
		super.onPause();
		AppPrefs.log("onPause", "RattleSetting");

		settings.setSettingsActive(false);
	}
	
	/**
	 * Handles the image button by opening a store details page through ACTION_VIEW. If no app can
	 * handle it, the failure is only logged.
	 */
	public void imgBtnClickHandler(View v)
	{
		if((ImageButton)v != null)
		{
			Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.mobileaddicts.mommybird"));
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException ex) {
				AppPrefs.logError("imgBtnClickHandler", "RattleSetting", ex);
			}
		}
	}
	
	/**
	 * Routes clicks by view id. The two email buttons differ only in subject and in the error-log
	 * body; the exit button starts the exit task.
	 */
	public void btnClickHandler(View v)
	{
		Button btnClicked = (Button)v;
		if(btnClicked != null)
		{
			if(btnClicked.getId() == R.id.btnEmail)
			{
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle email.
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{AppPrefs.feedbackEmail});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Kids Place Feedback");
				try {
				    startActivity(Intent.createChooser(emailIntent, "Send email from..."));
				} catch (ActivityNotFoundException ex) {
				    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}
			else if(btnClicked.getId() == R.id.btnEmailError)
			{
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{AppPrefs.feedbackEmail});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Kids Place Error");
				// attach the error log stored in the app's files directory
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, AppPrefs.readErrorLog(this.getApplicationContext().getFilesDir().getAbsolutePath()));
				try {
				    startActivity(Intent.createChooser(emailIntent, "Send email from..."));
				} catch (ActivityNotFoundException ex) {
				    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}
			else if(btnClicked.getId() == R.id.btnExit)
			{
				try {
					Toast.makeText(this, R.string.exiting_kidsHome, Toast.LENGTH_LONG).show();
					// ExitTask is given this activity. The flashing animation is stopped once the
					// task has been started.
					new ExitTask(this).execute(null, null, null);
					btnClicked.clearAnimation();
				}
				catch(Exception e)
				{
					// If starting the exit fails, the child lock is still turned off before the
					// error is logged.
					ChildLock.disable(getApplicationContext(), getPackageManager());
					AppPrefs.logError("btnClickHandler:btnExit:", "RattleSetting", e);
				}
				
			}
			
			
		}
		
	}
	

	
	/**
	 * Saves the current home-button checkbox state before disabling the lock. A null checkbox or a
	 * lock failure is caught and logged.
	 */
	final void disableChildLock() {
		
		try {
			setHomeButtonEnabled(homeButtonBox.isChecked());
			ChildLock.disable(getApplicationContext(), getPackageManager());
		} catch (Exception e) {
			AppPrefs.logError("disableLock:", "RattleSetting", e);
		}
	}

	final void enableChildLock() {
		
		try {
			
			AppPrefs.log("enableChildLock", "RattleSetting");
			setHomeButtonEnabled(homeButtonBox.isChecked());
			// Unlike disable, enable is handed the activity itself rather than the application
			// context.
			ChildLock.enable(this, this.getPackageManager());
		} catch (Exception e) {
			AppPrefs.logError("enableChildLock", "RattleSetting", e);
		}
	}
	
	final void exitApp()
	{

		try {
			// Errors from the exit are logged and otherwise ignored.
			ChildLock.exitApp(getApplicationContext(), getPackageManager());
		} catch (Exception e) {
			AppPrefs.logError("exitApp:", "RattleSetting", e);
		}	
	}
}
