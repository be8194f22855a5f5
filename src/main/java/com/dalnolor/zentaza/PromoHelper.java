/*
 * Decides whether a promotional dialog is due and shows it, keeping all its state in the default
 * SharedPreferences. shouldShowPromo is the entry point. It stops unless GlobalDataHolder reports
 * restricted mode and the don't-show flag is unset. It then measures either 15 days from
 * Utility.getInstalledDate or, once the remind-later flag exists, 24 hours from the stored remind
 * start. When the dialog is due it calls launchPromoDialog and then markRemindLater, so each
 * showing restarts the 24-hour wait. The dialog loads HTML from
 * GlobalDataHolder.getLastPackageName into a WebView and finishes the activity on cancel, exit,
 * page error or missing content.
 */
package com.dalnolor.zentaza;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Decides when the promotional dialog is due and shows it.
 *
 * <p>The dialog is shown once 15 days have passed since the first launch; after that
 * it is shown again at most once a day.
 */

public class PromoHelper {
	
	/**
	 * 24 hours in milliseconds: 1000*60*60*24 = 86,400,000, computed in int arithmetic, which it
	 * fits.
	 */
	private static final long WAIT_BEFORE_REMIND = (1000 * 60 * 60 * 24);

	/**
	 * Clears the remind keys before setting the flag, so only the don't-show flag remains;
	 * shouldShowPromo checks that flag first and returns false on every later call.
	 */
	private static void markDontShowAgain(SharedPreferences.Editor editor)
	{
		clearRemindState(editor);
		editor.putBoolean("promo_dontshowagain", true);
		editor.commit();
	}
	
	
	/**
	 * Writes the flag and timestamp that send shouldShowPromo to its remind branch; calling it
	 * again restarts the 24-hour wait from now.
	 */
	private static void markRemindLater(SharedPreferences.Editor editor)
	{
		editor.putBoolean("promo_remindlater", true);
		editor.putLong("promo_remind_start_date", System.currentTimeMillis());
		editor.commit();
	}

	
	
	/**
	 * Each remove is committed here as well as by any later commit from the caller.
	 */
	private static void clearRemindState(SharedPreferences.Editor editor) {
		editor.remove("promo_remindlater");
		editor.remove("promo_remind_count");
		editor.remove("promo_remind_start_date");
		editor.commit();
	}

	public static boolean shouldShowPromo(final AppCompatActivity activity)
	{
		// Once the dialog is due, an exception while showing it still reports it as shown
		boolean result = false;
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			
			//Don't show promo alert when not in restricted mode
			if(!GlobalDataHolder.isRestrictedMode() || prefs.getBoolean("promo_dontshowagain", false))
			{
				Utility.logVerbose("showPromoDialog:dontShow",TAG);
				return false;
			}
			long launch_count = prefs.getLong("promo_launch_count", 0);
			long remind_count = prefs.getLong("promo_remind_count", 0);
			Utility u=Utility.getInstance();
			long date_firstLaunch = Utility.getInstalledDate(activity);
			long date_start_remind_interval = prefs.getLong("promo_remind_start_date", 0);
			boolean remindLater = prefs.getBoolean("promo_remindlater", false);
			
			if (remindLater) 
			{
				Utility.logVerbose("showPromoDialog:remindLater",TAG);
				// With the flag set but no stored start, the start becomes now and is not saved,
				// so the 24-hour test fails on this call and on each later one until
				// markRemindLater writes a date.
				if (date_start_remind_interval == 0)
				{
					date_start_remind_interval = System.currentTimeMillis();
				}
				long interval = System.currentTimeMillis();
				// Example: a start stored at time T shows the dialog on the first call at or after
				// T + 86,400,000 ms.
				if (interval >= (date_start_remind_interval + WAIT_BEFORE_REMIND))
				{
					result = true;
					Utility.logVerbose("showPromoDialog:RemindLaunchExitDialog",TAG);
					launchPromoDialog(activity);
					// Called after launching, so the next showing waits a further 24 hours from
					// now.
					markRemindLater(prefs.edit());
					return true;
				}
				return false;
			}
			else
			{
				
				long interval = System.currentTimeMillis();

				// 15 days = 1,296,000,000 ms, still within int range; an install date D triggers
				// the dialog at D + 1,296,000,000.
				if(interval>=(date_firstLaunch+(1000 * 60 * 60 * 24 *15)))
				{
					result = true;
					Utility.logVerbose("showPromoDialog:FirstTimeLaunchPromoDialog",TAG);
					launchPromoDialog(activity);
					markRemindLater(prefs.edit());
					return true;
				}
				return false;
			}
		} catch(Exception ex)
		{
			Utility.logError("showPromoDialog", TAG,ex);
		}
		return result;
	}
	
	private static final String TAG = "PromoHelper";
	
	private static void launchPromoDialog(final AppCompatActivity activity)
	{
		try
		{
			Utility.logVerbose("launchPromoDialog",TAG);
			// Editor captured by the exit button's listener for its failure path.
			final SharedPreferences.Editor editor = (PreferenceManager.getDefaultSharedPreferences(activity).edit());
			final Dialog dialog = new Dialog(activity);
			// Cancelling the dialog closes the host activity too.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					
					activity.finish();
				}
			});

			dialog.setTitle(R.string.promoDialogTitle);
			LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout linearLayout = (LinearLayout) li.inflate(R.layout.promo_view, null, false);
			Button exitButton = linearLayout.findViewById(R.id.exit_button);
			exitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// If finishing fails, the user is opted out through markDontShowAgain; the
					// dialog is dismissed either way.
					try
					{
						activity.finish();
					} catch(Exception ex)
					{
						if (editor != null)
						{
							markDontShowAgain(editor);
						}
					} finally
					{
						dialog.dismiss();
					}
					return;
				}
			});
			WebView view_promo = linearLayout.findViewById(R.id.promoWebView);
			view_promo.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReachedMaxAppCacheSize(long requiredStorage,long quota, WebStorage.QuotaUpdater quotaUpdater) {
					// Grants twice the requested size each time the cache limit is reached, e.g. 3
					// MB required gives a 6 MB quota.
					quotaUpdater.updateQuota(requiredStorage * 2);
				}
			});
			view_promo.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					
					// A load error finishes the host activity and leaves the dialog as it is.
					activity.finish();
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean result=false;
					try
					{
						Uri uri = Uri.parse(url);
						String appPckage = uri.getQueryParameter("id");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
						result=true;
					} catch(Exception ex)
					{
						Utility.logError("shouldOverrideUrlLoading",TAG,ex);
					}
					return result;
				}
			});
			view_promo.getSettings().setDomStorageEnabled(true);
			// 4 MB = 4,194,304 bytes, with the cache stored in the app's cache directory.
			view_promo.getSettings().setAppCacheMaxSize(1024 * 1024 * 4);
			String appCachePath =activity.getApplicationContext().getCacheDir().getAbsolutePath();
			view_promo.getSettings().setAppCachePath(appCachePath);
			view_promo.getSettings().setAllowFileAccess(true);
			view_promo.getSettings().setAppCacheEnabled(true);
			view_promo.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			// The HTML comes from getLastPackageName(). Content of 100 characters or fewer, or
			// null, finishes the activity. The dialog below is then not shown.
			if((GlobalDataHolder.getLastPackageName()!=null) && (GlobalDataHolder.getLastPackageName().length()>100))
			{
				view_promo.loadData(GlobalDataHolder.getLastPackageName(),"text/html","utf-8");
			}
			else
			{
				activity.finish();
				return;
			}
			// Reached only after content was loaded into the WebView.
			dialog.setContentView(linearLayout);
			dialog.show();
			Utility.logVerbose("launchPromoDialog:Shown",TAG);
		} catch(Exception ex)
		{
			// Failures are only logged; shouldShowPromo has already treated the dialog as shown
			// and goes on to call markRemindLater.
			Utility.logError("launchPromoDialog", TAG,ex);
		}
	}
	

}
