package com.dalnolor.zentaza;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.webkit.CookieManager;

import com.dalnolor.zentaza.activities.launcher.AppColorScheme;
import com.dalnolor.zentaza.model.AuthenticationMode;
import common.LetterIconFactory;
import common.RemoteSetting;
import common.StoredSettings;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import reporting.ReportingServiceScheduler;

/**
 * This class holds global variables and utility methods of ZentaZa.
 * 
 */
public class Utility {
	private static String cachedText;

	private static boolean cachedFlag;

	private static String cachedJson = "{}";

	private static long cachedTime = -1L;

	private static boolean isReset = false;

	private static boolean isInitialized = false;

	private static boolean blockingEnabled = false;

	public static boolean hasYearlySubscription(Context c) {
		try {
			// A null or empty yearly SKU means no yearly subscription. Any exception also gives
			// false.
			if (Utility.getYearlySubscriptionSku(c) != null
					&& !Utility.getYearlySubscriptionSku(c).isEmpty())
				return true;
		} catch (Exception e) {
			Utility.logError("showYearlySubscriptionInApp:", "Utility", e);
		}
		return false;
	}

	public static int getAppRewardTimeMinutes(Context c, String pkg) {
		int reward_time = 0;
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(c);
			// Stored per package, so each app has its own reward minutes. Missing keys read as 0.
			reward_time = settings.getInt("app_reward_time_" + pkg, 0);// default
																		// is
																		// zero
																		// minutes
		} catch (Exception e) {
			Utility.logError("getAppRewardTimeMinutes:", "Utility", e);
		}
		return reward_time;
	}

	public static int getZentaZaStatus() {
		int active = 0;
		try {
			/*
			 * Check if the screen is off or ZentaZa service is running.
			 */
			if (ZentaZaService.isServiceRunning()
					|| ZentaZaService.isScreenOff())
				active = 1;
		} catch (Exception e) {
			Utility.logError("getZentaZaStatus:", "Utility", e);
		}
		Log.w("Utility", "===========================================");
		Log.w("Utility", "Kids Place Status: " + active);
		Log.w("Utility", "==========================================");
		return active;
	}

	public static long getStartupDelaySeconds(Context context) {
		long result = 5; // Default 5 seconds.
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// The default is 5 seconds. If the key holds a non-long value, getLong throws and 5 is
			// kept.
			result = mPrefs.getLong("keyKpStartupDelaySeconds", 5);
		} catch (Exception e) {
			Utility.logError("getStartupDelay:", "Utility", e);
		}
		return result;
	}

	/**
	 * Is device registered
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isDeviceRegistered(Context context) {
		boolean result = false;
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			result = mPrefs.getBoolean("deviceRegistered", false);
		} catch (Exception e) {
			Utility.logError("getSource:", "Utility", e);
		}
		return result;
	}

	/**
	 * Was the user email saved
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isUserEmailSaved(Context context) {
		boolean result = false;
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			result = mPrefs.getBoolean("userEmailSaved", false);
		} catch (Exception e) {
			Utility.logError("isUserEmailSaved:", "Utility", e);
		}
		return result;
	}

	public static void setCheckAppUsagePermission(Context context,
												  boolean check) {
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean("checkAppUsageAccessPermission", check);
			editor.apply();
		} catch (Exception e) {
			Utility.logError("setCheckAppUsagePermission:", "Utility", e);
		}
	}

	public static void setLifetimeInAppSku(Context context,
										   String subs_sku) {
		try {
			// Null or blank SKUs are ignored, so the previously stored value stays.
			if (subs_sku != null && !subs_sku.trim().isEmpty()) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("kw_inapp_lifetime_sub_sku", subs_sku);
				editor.apply();
			}
		} catch (Exception ex) {
			Utility.logError("setBrightleafLifetimeInAppSKU Error:", "Utility", ex);
		}
	}

	public static void setRemoteLocked(Context context, boolean remoteLocked) {
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("key_remote_locked", remoteLocked);
			editor.apply();
		} catch (Exception ex) {
			Utility.logError("setRemoteLocked:", "Utility", ex);
		}
	}

	public static void startReportingService(Context context) {
		try {
			ReportingServiceScheduler.setEnabled(context, true);
		} catch (Exception e) {
			Utility.logError("startReportingService:", "Utility", e);
		}
	}

	public static String getAppTitle(Context context) {
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			// A saved custom title overrides the resource name. An empty string is returned only
			// if the lookup throws.
			String title = context.getResources().getString(
					R.string.home_activityName);// Default
			title = sp.getString("cutomAppTitle", title);
			return title;
		} catch (Exception ex) {
			Utility.logError("getAppTitle:", "Utility", ex);
		}
		return "";
	}

	public static String getZentazaLifetimeInAppSku(Context context) {
		// Returns null when no SKU has been stored under this key.
		String subs_sku = null;
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			subs_sku = settings.getString("kp_inapp_lifetime_sub_sku_fdd",
					subs_sku);
		} catch (Exception ex) {
			Utility.logError("getBrightleafLifetimeInAppSKU:", "Utility", ex);
		}
		Utility.logVerbose("inaapp::getZentazaLifetimeInAppSKU::" + subs_sku,
				"Utility");
		return subs_sku;
	}

	/**
	 * Get the stored airplane mode setting.
	 * 
	 * @param context
	 * @return
	 */
	protected static boolean getStoredAirplaneModeSetting(Context context) {
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			return mPrefs.getBoolean("airplaneMode", false);
		} catch (Exception ex) {
			Utility.logError("getStoredAirplaineModeSetting:", "Utility", ex);
			return false;
		}
	}

	public static boolean hasEnoughRam(Context c) {
		ActivityManager am = (ActivityManager) c
				.getSystemService(Context.ACTIVITY_SERVICE);
		return !am.isLowRamDevice();
	}

	public static boolean isUserEmailVerified(Context context) {
		boolean result = false;
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			result = mPrefs.getBoolean("userEmailVerified", false);
		} catch (Exception ex) {
			Utility.logError("isUserEmailVerified:", "Utility", ex);
		}
		return result;
	}

	public static void setMonthlySubSkuFdd(Context context,
										   String subs_sku) {
		try {
			if (subs_sku != null && !subs_sku.trim().isEmpty()) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("kw_inapp_mo_sub_sku_fdd", subs_sku);
				editor.apply();
			}
		} catch (Exception ex) {
			Utility.logError("setBrightleafYearlySubInAppSKU Error:", "Utility", ex);
		}
	}

	public static void setRemoteRestricted(Context c, boolean isRestricted) {
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("remoteRestricted", isRestricted);
			editor.apply();
		} catch (Exception ex) {
			Utility.logError("setPremiumVersion:", "Utility", ex);
		}
	}

	public static void stopReportingService(Context context) {
		try {
			ReportingServiceScheduler.setEnabled(context, false);
		} catch (Exception e) {
			Utility.logError("stopReportingService Error: ", "Utility", e);
		}
	}

	/**
	 * Get the app title text color style
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppTitleTextColorStyle(Context context) {
		String default_style = context.getResources().getString(
				R.string.app_title_text_color_auto);
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			return mPrefs.getString("app_title_text_color", default_style);
		} catch (Exception ex) {
			Utility.logError("getAppTitleTextColorStyle:", "Utility", ex);
		}

		return default_style;
	}

	public static String getZentazaLifetimeInAppSkuFdd(Context context) {
		// This built-in SKU is returned when nothing is stored or the read fails.
		String subs_sku = "com.brightleaf.zentaza.premium.f";
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			subs_sku = settings.getString("kp_inapp_lifetime_sub_sku",
					"com.brightleaf.zentaza.premium.f");
		} catch (Exception ex) {
			Utility.logError("getBrightleafLifetimeInAppSKU:", "Utility", ex);
		}
		Utility.logVerbose("inaapp::getZentazaLifetimeInAppSKU::" + subs_sku,
				"Utility");
		return subs_sku;
	}

	public static boolean isSubAutoRenewing(String orderJson) {
		// Defaults to true, so unparsable JSON or a missing "autoRenewing" key counts as renewing.
		boolean autoRenewing = true;
		try {
			JSONObject json = new JSONObject(orderJson);
			autoRenewing = json.getBoolean("autoRenewing");
		} catch (Exception e) {
			Utility.reportError("error parsing sub json", "Utility");
		}
		return autoRenewing;
	}

	public static boolean canDrawOverlays(Context context) {
		return Settings.canDrawOverlays(context);
	}

	protected static boolean isBlockingEnabled() {
		return blockingEnabled;
	}

	public static void setMonthlySubSku(Context context,
										String subs_sku) {
		try {
			if (subs_sku != null && !subs_sku.trim().isEmpty()) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("kw_inapp_mo_sub_sku", subs_sku);
				editor.apply();
			}
		} catch (Exception ex) {
			Utility.logError("setBrightleafYearlySubInAppSKU Error:", "Utility", ex);
		}
	}

	public static void setRemoteShowBanner(Context c, boolean isVisible) {
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("remoteShowBanner", isVisible);
			editor.apply();
		} catch (Exception ex) {
			Utility.logError("setRemoteRestricted:", "Utility", ex);
		}
	}

	public static void logEventBundle(String eventName, Bundle eventBundle) {
		try {
			// Both the analytics event and the rating prompter are skipped when analytics is
			// unavailable.
			if (KidsLauncher.getAnalytics() != null) {
				KidsLauncher.getAnalytics().logEvent(eventName, eventBundle);
				RatingPrompter.onAnalyticsEvent(eventName, eventBundle);
			}
		} catch (Exception e) {
			Utility.logError("trackEvents", "Utility", e);
		}
	}

	public static AuthenticationMode getAuthenticationMode(Context context) {
		AuthenticationMode mode = AuthenticationMode.PIN;
		try {
			if (isBiometricAuthEnabled(context)) {
				mode = AuthenticationMode.PIN_AND_FINGERPRINT;
			}
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			// The stored int overrides the default chosen above. An int matching no enum value
			// keeps that default, which is PIN_AND_FINGERPRINT when biometric auth is enabled and
			// PIN otherwise.
			int mode_int = sp.getInt("authentication_mode", mode.getValue());
			for (AuthenticationMode m : AuthenticationMode.values()) {
				if (m.getValue() == mode_int) {
					mode = m;
				}
			}
			// Fingerprint mode is dropped back to PIN when this check is non-zero. The downgrade
			// is saved, so later calls read PIN straight from preferences.
			if (mode == AuthenticationMode.PIN_AND_FINGERPRINT) {
				if (n.e_2.h(context).a() != 0) {
					mode = AuthenticationMode.PIN;
					// Save the mode.
					setAuthenticationMode(context, mode);
				}
			}
		} catch (Exception e) {
			Utility.logError("getAuthenticationMode:", "Utility", e);
		}
		return mode;
	}

	public static String getDeviceLanguage() {
		try {
			// Falls back to "en" only if reading the default locale throws.
			return Locale.getDefault().getLanguage();
		} catch (Exception e) {

		}
		return "en";
	}

	public static int getTextColor(Context context, AppColorScheme scheme) {
		// Opaque black is used when the lookup fails or the attribute has no color.
		int textColor = 0xFF000000;
		try {
			Resources resources = context.getResources();
			String textColorStyle = getAppTitleTextColorStyle(context);
			if (textColorStyle.equals(resources
					.getString(R.string.app_title_text_color_auto))) {
				textColor = scheme.getTextColor();
			} else {
				// Any style other than auto or dark falls through to the inverse primary color
				// from AppTheme.
				int attr = textColorStyle.equals(resources
						.getString(R.string.app_title_text_color_dark)) ? android.R.attr.textColorPrimary
						: android.R.attr.textColorPrimaryInverse;

				TypedArray a = context.getTheme().obtainStyledAttributes(R.style.AppTheme,
						new int[] { attr });
				textColor = a.getColor(0, 0xFF000000);
				// The TypedArray is recycled only after the color is read. Reading after recycle()
				// is not allowed.
				a.recycle();
			}
		} catch (Exception e) {
			Utility.logError("getTextCOlor", "Utility", e);
		}
		return textColor;
	}

	/**
	 * Do we need to ask for permission to draw over other apps
	 * 
	 * @param context
	 * @return
	 */
	public static boolean needsOverlayPermission(Context context) {
		// Low-RAM devices are never asked for the overlay permission, even when they cannot draw
		// overlays.
		return hasEnoughRam(context) && !canDrawOverlays(context);
	}

	public static boolean isValidSubscription(Context context) {
		boolean result = false;
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			result = mPrefs.getBoolean("validSubscription", false);
		} catch (Exception ex) {
			Utility.logError("isValidSubscription:", "Utility", ex);
		}
		return result;
	}

	public static void setDefaultTrialDays(Context context, long trialDays) {
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("keyDefaultTriaDays", trialDays);
			// commit() writes synchronously, unlike the apply() calls used by most setters here.
			editor.commit();
		} catch (Exception ex) {
			Utility.logError("setDefaultTrialDays:", "Utility", ex);
		}
	}

	public static void setYearlySubSkuFdd(Context context,
										  String subs_sku) {
		try {
			if (subs_sku != null && !subs_sku.trim().isEmpty()) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("kw_inapp_yr_sub_sku_fdd", subs_sku);
				editor.apply();
			}
		} catch (Exception ex) {
			Utility.logError("setBrightleafYearlySubInAppSKU Error:", "Utility", ex);
		}
	}

	public static void setReportedTime(Context context, long time) {
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("time_reported", time);
			editor.apply();
		} catch (Exception e) {
			Utility.logError("setReportedTime:", "Utility", e);
		}
	}

	public static void trackEvent(String eventName, String optValue) {
		try {
			trackEventWithValues(eventName, new String[] { optValue });
		} catch (Exception e) {
			reportError("trackEvents", "Utility");
		}
	}

	public static int getAutoApproveLastSeq(Context context) {
		// -1 means no sequence has been stored yet.
		int defaultValue = -1;
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			defaultValue = mPrefs.getInt("keyAutoApproveLastSeq", -1);
		} catch (Exception ex) {
			Utility.logError("getAutoApproveLastSeq:", "Utility", ex);
		}
		return defaultValue;
	}

	public static String getLastActivePackage(Context context) {
		String active = null;
		// On sdkInt 21 or lower, a missing usage-access permission returns null before any events
		// are read.
		if (PermissionService.sdkInt <= 21) {
			if (hasAppUsagePermission(context) == false)
				return null;
		}

		try {
			List<UsageEvents.Event> events = StoredSettings.getUsageEvents(context);
			if (events.size() > 0) {
				// Sorts newest first by timestamp, so index 0 is the most recent event. Equal
				// timestamps keep their relative order, since Collections.sort is stable.
				Collections.sort(events, new Comparator<UsageEvents.Event>() {
					@Override
					public int compare(UsageEvents.Event events, UsageEvents.Event events2) {
						if (events.getTimeStamp() < events2
								.getTimeStamp()) {
							return 1;
						}
						if (events.getTimeStamp() > events2
								.getTimeStamp()) {
							return -1;
						}
						return 0;
					}
				});
				active = events.get(0).getPackageName();
				events.clear();
			} else {
				// When there are no usage events, the package PermissionService reports is used
				// instead, and the gap is reported.
				active = PermissionService.getCurrentPackage();
				reportError("Usage stats returned empty, returning active as "
						+ PermissionService.getCurrentPackage(), "Utility");
			}
		} catch (Exception ex) {
			// A failure here returns whatever active held, normally null.
			reportException("getLastActivePackage", "Utility", ex, true);
		}
		return active;
	}

	public static Drawable getLetterIcon(Context context, String label) {
		String title = "!";
		try {
			String lblLC = label.toLowerCase();
			if (lblLC.contains("http") || lblLC.contains("https")) {
				URL url = new URL(lblLC);
				lblLC = url.getHost();
				logVerbose("Host: " + lblLC, "StartPageGridAdapter");
				if (lblLC.startsWith("www.")) {
					lblLC = lblLC.substring(4);
				}
				logVerbose("Title: " + lblLC, "StartPageGridAdapter");
			} else {
				if (lblLC.startsWith("www.")) {
					lblLC = lblLC.substring(4);
				}
			}
			// An empty label, a null label or a URL that fails to parse leaves the title as "!".
			if (lblLC.length() > 0) {
				// First letter in upper case.
				title = String.valueOf(lblLC.toUpperCase().charAt(0));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return LetterIconFactory.getInstance().create(title, 0xFFC0C0C0);
	}

	public static boolean isErrorLoggingEnabled(Context c) {
		boolean result = false;
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(c);
			result = mPrefs.getBoolean("logging", false);
		} catch (Exception ex) {
			Utility.logError("isErrorLoggingEnabled", "Utility", ex);
		}
		return result;
	}

	protected static boolean isVolumeControlLocked(Context context) {
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			return mPrefs.getBoolean("lockVolumeControl", false);
		} catch (Exception ex) {
			Utility.logError("isVolumeControlLocked:", "Utility", ex);
			return false;
		}
	}

	public static void setDefaultUserSetup(Context context, boolean didIt) {
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("default_user_setup", didIt);
			editor.apply();
		} catch (Exception se) {
			Utility.logError("setDefaultUserSetup:", "Utility", se);
		}
	}

	public static void setYearlySubSku(Context context,
									   String subs_sku) {
		try {
			if (subs_sku != null && !subs_sku.trim().isEmpty()) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("kw_inapp_yr_sub_sku", subs_sku);
				editor.apply();
			}
		} catch (Exception ex) {
			Utility.logError("setBrightleafYearlySubInAppSKU Error:", "Utility", ex);
		}
	}

	public static void setSchedulerMigrated(Context context, boolean migrated) {
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("scheduler_migrated", migrated);
			editor.apply();
		} catch (Exception e) {
			Utility.logError("setSchedulerMigrated:", "Utility", e);
		}
	}

	public static void trackEventWithParams(String eventName,
											Map<String, String> params) {
		try {
			if (KidsLauncher.getAnalytics() != null) {
				Bundle bundle = new Bundle();
				// A null or empty map still logs the event, with an empty bundle.
				if (params != null && params.isEmpty() == false) {
					for (String key : params.keySet()) {
						bundle.putString(key, params.get(key));
					}
				}
				logEventBundle(eventName, bundle);
			}
		} catch (Exception e) {
			reportError("trackEvents", "Utility");
		}
	}

	public static Date calculateExpiryDate(int purchaseState, String subsId,
			Context c) {
		Calendar cal = Calendar.getInstance();

		// purchaseState 0 gives now plus 10 years. Any other state adds one month or one year by
		// SKU, and an unknown SKU expires now. A null subsId with a non-zero state throws, since
		// nothing here catches it.
		if (purchaseState == 0) {
			cal.add(Calendar.YEAR, 10);
		} else {
			if (subsId
					.equalsIgnoreCase(Utility.getMonthlySubscriptionSku(c))
					|| subsId.equalsIgnoreCase(Utility.getMonthlySubSku(c))) {
				// Calendar clamps to the end of the month, so Jan 31 plus one month gives Feb 28,
				// or Feb 29 in a leap year.
				cal.add(Calendar.MONTH, 1);
			} else if (subsId.equalsIgnoreCase(Utility
					.getYearlySubscriptionSku(c))
					|| subsId.equalsIgnoreCase(Utility.getYearlySubSku(c))) {
				cal.add(Calendar.YEAR, 1);
			}

		}

		return cal.getTime();
	}

	public static boolean isTimerLockEnabled(Context c) {
		boolean result = false;
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(c);
			result = mPrefs.getBoolean("permanentTimerLockStatus", false);
		} catch (Exception e) {
			Utility.logError("isTimerLockEnabled:", "Utility", e);
		}
		return result;
	}

	public static boolean isFirebaseUser(Context context) {
		boolean result = false;
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			result = mPrefs.getBoolean("userIsFirebase", false);
		} catch (Exception e) {
			Utility.logError("isFirebaseUser:", "Utility", e);
		}
		return result;
	}

	public static boolean hasNoWallpaper(Context context) {
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Only whether the key exists is checked. A stored empty value still counts as having a
		// wallpaper.
		return !mPrefs.contains("wallpaperUriv2");
	}

	/**
	 * Save the default whitelist json.
	 * 
	 * @param context
	 */
	public static void setDefaultWhitelistJson(Context context,
											   String jsonWhitelist) {
		try {
			// The comparison ignores case, so JSON differing only in letter case is not saved and
			// does not reset the updated flag. A null argument throws and is caught.
			if (jsonWhitelist.equalsIgnoreCase(getWhiteListJson(context)) == false) {
				// This is a different JSON, so mark the whitelisted apps as
				// not updated.
				setWhiteListedAppsUpdated(context, false);
				SharedPreferences policy_sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = policy_sp.edit();
				editor.putString("whitelist_json", jsonWhitelist);
				editor.commit();
			}
		} catch (Exception e) {
			Utility.logError("setDefaultWhitelistJSON:", "Utility", e);
		}
	}

	protected static void setRestrictionActive(boolean active) {
		Utility.isInitialized = active;
	}

	public static void setServerResponseCode(Context context, String code) {
		try {
			SharedPreferences policy_sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = policy_sp.edit();
			editor.putString("serverResponseCode", code);
			editor.apply();
		} catch (Exception e) {
			Utility.logError("setServerResponseCode:", "Utility", e);
		}
	}

	public static void trackEventWithValues(String eventName, String values[]) {
		try {
			if (KidsLauncher.getAnalytics() != null) {
				Bundle bundle = new Bundle();
				// The values go into the bundle as one string array under the key "value". A null
				// or empty array logs the event without it.
				if (values != null && values.length > 0)
					bundle.putStringArray("value", values);
				logEventBundle(eventName, bundle);
			}
		} catch (Exception e) {
			reportError("trackEvents", "Utility");
		}
	}

	public static int getAutoStartHour(Context context) {
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// -1 means no auto-start hour is set.
			return mPrefs.getInt("auto_start_hour_2", -1);
		} catch (Exception e) {
			Utility.logError("getAutoStartHour:", "Utility", e);
		}
		return -1;
	}

	public static int getLastOnboardingStep(Context context) {
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// -1 means no onboarding step has been recorded.
			int onB = mPrefs.getInt("onboardingStep_v2", -1);
			return onB;
		} catch (Exception e) {
			Utility.logError("getLastOnboardingStep:", "Utility", e);
		}
		return -1;
	}

	public static String getTimeZoneId(Context context) {
		try {
			// Falls back to "America/New_York" only if reading the default zone throws.
			return TimeZone.getDefault().getID();
		} catch (Exception ex) {

		}
		return "America/New_York";

	}

	public static boolean isFirstExperienceFeedbackPending(Context c) {
		boolean result = false;
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(c);
			result = mPrefs.getBoolean("keyFirstExpFeedbackPending",
					false);
		} catch (Exception e) {
			Utility.logError("isFirstExperienceFeedbackPending:", "Utility", e);
		}
		return result;
	}

	public static boolean hasWebView(Context c) {
		try {
			if (c.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_WEBVIEW)) {
				// Both the system feature and a usable CookieManager are required. Any exception
				// while getting it yields false.
				if (CookieManager.getInstance() != null) {
					return true;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}

	public static void setDeprecationPage(Context context, String page) {
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("deprecation_page", page);
			editor.apply();
		} catch (Exception ex) {
			Utility.logError("setDeprecationPage Error:", "Utility", ex);
		}
	}

	public static void setPendingSync(boolean needed) {
		Utility.isReset = needed;
	}

	public static void applyInstallSetting(Context context, RemoteSetting setInfo) {
		try {
			boolean commit = false;
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			// Type names are matched ignoring case, and "secure" is stored as a plain string. An
			// unknown type leaves commit false, so nothing is written.
			if (setInfo.getType().equalsIgnoreCase("string")
					|| setInfo.getType().equalsIgnoreCase("secure")) {
				if (setInfo.getValue() != null) {
					editor.putString(setInfo.getKey(), setInfo.getValue());
					commit = true;
				}
			} else if (setInfo.getType().equalsIgnoreCase("bool")) {
				// Only "0" and "1" are applied: "0" stores false, "1" stores true, and any other
				// value writes nothing. A null value throws here and is caught, so nothing is
				// saved.
				boolean remove = setInfo.getValue().equals("0");
				boolean bfalse = setInfo.getValue().equals("1");
				if (bfalse)
					remove = true;
				if (remove) {
					editor.putBoolean(setInfo.getKey(), bfalse);
					commit = true;
				}

			} else if (setInfo.getType().equalsIgnoreCase("int")) {
				// A value that does not parse as an int throws before apply(), so none of this
				// setting is stored.
				editor.putInt(setInfo.getKey(), Integer.parseInt(setInfo.getValue()));
				commit = true;
			}
			if (commit) {
				editor.apply();
			}
		} catch (Exception e) {
			Utility.logError("setInstallReported:", "Utility", e);
		}
	}

	public static void logMessage(String message) {
		logMessageWithContext(message, null);
	}

	public static int getAutoStartMinute(Context context) {
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// -1 means no auto-start minute is set.
			return mPrefs.getInt("auto_start_minute_2", -1);
		} catch (Exception e) {
			Utility.logError("setAutoStartMinute:", "Utility", e);
		}
		return -1;
	}

}
