package com.dalnolor.zentaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.PinLockIntegration;
import com.dalnolor.zentaza.inapp.InAppStore;
import com.dalnolor.zentaza.inapp.InAppStoreProvider;
import com.dalnolor.zentaza.inapp.LicenseRegistry;
import common.ExecutorBuilder;
import common.ReportingClient;
import features.FeatureReset;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executor;
import license.LicenseResponse;
import settings.DeepLinkRouter;

@SuppressWarnings("deprecation")
public class Utility {

	public static boolean debugEnabled = false;
	private static boolean crashReportingEnabled = true;
	public static String marketName = "android_market";
	// Grows with each locked-out PIN check and scales the lockout period
	public static int homeLockMode = 1;

	private static Context appContext;

	public static final String appVersionId = String.valueOf(2);


	private static String emptyJson = "{}";


	public static String defaultCount = "100";
	public static String defaultLimitB = "100";
	public static String filesPath = "/data/data/com.dalnolor.zentaza/files";

	public static String logFileName = "/kidsplacelog.txt";
	private static String authToken = null;

	private static boolean initialized = false;
	private static boolean debug = false;

	protected static String facebookUrl = "http://m.facebook.com/profile.php?id=000000000000000";


	private static long cachedTime = 0;
	private static boolean cachedFlag2 = false;
	private static boolean blockingEnabled = false;
	private static boolean extraFlag;
	private static final Executor backgroundExecutor = new ExecutorBuilder().build();

	protected static boolean isReady()
	{
		return  initialized;
	}

	public static void logVerbose(String msg, String tag)
	{
		if(!debugEnabled) return ;

		Log.v(tag,getCurrentTimestamp()+": "+msg);
	}

	public static void trackEvent(double seconds, String category, String action, String label, Context appContext) {



	}

	/**
	 * Always passes testing as true, so the first logged error turns debug on.
	 */
	public static void logError(String msg, String tag, Throwable tr) {

		reportException(msg,tag,tr, true);

	}

	/**
	 * Returns at once when crash reporting is off. The plain message goes out first under the tag
	 * "Utility". The throwable then goes to Crashlytics, and the detailed trace goes out last
	 * under the caller's tag. Every failure is swallowed, so reporting never throws to the caller.
	 */
	public static void reportException(String msg, String tag, Throwable tr, boolean testing) {

		if(!crashReportingEnabled) return;



		try {


			reportError(msg, "Utility");

			reportToCrashlytics(tr);

			// With a null throwable this line throws, and only the plain message has been reported
			// by then.
			StackTraceElement[] traces = tr.getStackTrace();

			int size = traces.length;

			StringBuilder traceBuilder = new StringBuilder();
			traceBuilder.append("\n"+"Exception Message:"+tr.getMessage()+"\n");
			for(int i =0; i < size; i++)
			{
				traceBuilder.append("Stack Trace Metadata:\n");
				traceBuilder.append(traces[i].getClassName()+"::");
				traceBuilder.append(traces[i].getMethodName()+"::");
				traceBuilder.append(traces[i].getLineNumber()+"::");
			}

			StringWriter pw = new StringWriter();

			tr.printStackTrace(new PrintWriter(pw));
			String stack = pw.toString();
			traceBuilder.append("\nRaw Stack Trace:"+stack+"\n*******END OF ERROR****\n");

			reportError(traceBuilder.toString(),tag);
			
			// Once set, debug stays on for the life of the process.
			if(!debug && testing)
				debug =true;
		} catch (Exception ex) {

		}

	}

	/**
	 * Recording runs on the background executor so the calling thread never waits on Crashlytics.
	 * A failure to submit the task is dropped.
	 */
	public static void reportToCrashlytics(Throwable tr) {
		try {
			backgroundExecutor.execute(() -> FirebaseCrashlytics.getInstance().recordException(tr));
		} catch (Exception ex) {

		}
	}

	private static void writeDeviceInfo(FileWriter fw)
	{
		try
		{
		String buildDisplay = Build.DISPLAY +"\n";
		String buildFingerPrint = Build.FINGERPRINT +"\n";

			fw.write(buildDisplay + buildFingerPrint);

		}
		catch(Exception e)
		{

		}
	}

	public static void writeLogFile(String msg, String formattedMessage)
	{
		// All file work runs on the background executor. The file is trimmed first, before any
		// appending, so one write cannot push an already large file further.
		backgroundExecutor.execute(() -> {
			clearLogFileIfLarge(filesPath);

			FirebaseCrashlytics.getInstance().log(formattedMessage);

			FileWriter fw = null;
			try {
				// Opened in append mode, so earlier entries are kept. The path resolves to
				// filesPath followed by "/kidsplacelog.txt".
				fw = new FileWriter(filesPath+logFileName,true);

				// Build display and fingerprint lines are written in front of every entry, not
				// once per file.
				writeDeviceInfo(fw);

				fw.append(formattedMessage);

			} catch (FileNotFoundException e) {
				// If the file cannot be opened or written, the entry is dropped without notice.
				// The Crashlytics log above has already been sent.
				return;
			} catch (IOException e) {
				return;
			} finally {
				if(fw != null)
				{
					try {
						fw.flush();
						fw.close();
					} catch (IOException e) {


					}
				}
			}
		});
	}

	public static void setDisplayWallpaper(Context context, boolean value) {
		try {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("displayWallPaper", value);

			editor.apply();
		} catch (Exception ex) {
			logError("setDisplayWallpaper:", "Utility", ex);
		}
	}

	public static void setOnboardingStep(Context context, int value) {
		try {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putInt("onboardingStep_v2", value);

			// commit writes synchronously, so the step is stored before this method returns. The
			// setters that use apply may return before their write reaches disk.
			editor.commit();
		} catch (Exception ex) {
			logError("setLastOnboardingStep:", "Utility", ex);
		}
	}


	public static void setShowRatingsWhenLeave(Context context, boolean value) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("kp_remote_ratings", value);

			editor.apply();
		} catch (Exception ex) {

			logError("setShowRatingsWhenLeave:", "Utility", ex);

		}

	}


	/**
	 * Returns true when the PIN matches either the main PIN or the exit PIN. A null PIN is always
	 * rejected. With bypass set, every check is skipped and the failure counter is left alone. Any
	 * exception during the check counts as a rejection.
	 */
	public static boolean validatePin(String userPin, Context context, boolean showToast, boolean updateCounter, boolean bypass)
	{
		

		if(bypass)
		{
			return true;
		}

		try {
			if (userPin == null || (!userPin.equals(getPin(context)) && !userPin.equals(getExitPin(context)))) {
				if(showToast) {
					Toast.makeText(context, R.string.incorrect_pin, Toast.LENGTH_SHORT).show();
				}
				// Failures only count toward the lockout in allowPinEntry when the caller asks for
				// it, so quiet checks do not lock the user out.
				if(updateCounter) {
					setPinFailedCounter(context, getPinFailedCounter(context) + 1);
				}
				return false;
			} else {
				// The PIN matched, so it is accepted even if resetting the counter fails
				try {
					setPinFailedCounter(context, 0);
				} catch (Exception ex) {
					logError("validatePin", "Utility", ex);
				}
				return true;
			}
		} catch (Exception ex) {
			logError("validatePin", "Utility", ex);
			return false;
		}
	}

	public static boolean allowPinEntryWithToast(Context context) {
		return allowPinEntry(context, true);
	}

	/**
	 * With lockout enabled, entry is refused after 3 or more failures until lastFailedTime plus
	 * homeLockMode times 2 minutes has passed. For example, with factor 1 the wait is 2 minutes.
	 * The factor stops growing at 6, so the longest wait is 12 minutes.
	 */
	public static boolean allowPinEntry(Context context, boolean showToast) {
		if (!isPinLockoutEnabled(context)) {
			return true;
		}
		try {
			if (getPinFailedCounter(context) >= 3) {
				long lastFailedTime = getLastPinFailedTime(context);
				int lockoutFactor = homeLockMode;
				long lockedUntil = lastFailedTime + lockoutFactor * 120000L;
				// The factor is raised on every check made while the counter is at 3 or more,
				// before the time test. Even a refused check therefore lengthens the next lockout.
				if (lockoutFactor < 6) {
					homeLockMode = lockoutFactor + 1;
				}
				if (System.currentTimeMillis() < lockedUntil) {
					if (showToast) {
						Toast.makeText(context.getApplicationContext(),
								context.getResources()
								.getString(R.string.kp_pin_entry_restricted,
								new SimpleDateFormat("hh:mm a").format(new Date(lockedUntil))), Toast.LENGTH_LONG).show();
					}
					return false;
				}
				// Once the lockout has passed, the counter starts over, so three more failures are
				// needed to lock again. homeLockMode is not reset here.
				setPinFailedCounter(context, 0);
			}
		} catch (Exception ex) {
			logError("allowPinEntry", "Utility", ex);
		}
		return true;
	}

	/**
	 * The amount is added to what is already stored, and a negative value subtracts. For example,
	 * 15 stored plus 10 gives 25. Each package has its own key.
	 */
	public static void addAppRewardTimeMinutes(Context context, String pkgName, int value) {

		try {
			// Writes go through the stored application context, while the current value is read
			// through the context passed in.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			int currentValue = getAppRewardTimeMinutes(context, pkgName);

			currentValue = currentValue + value;

			prefs.edit().putInt("app_reward_time_" + pkgName, currentValue).apply();

		} catch (Exception ex) {
			logError("addAppRewardTimeMinutes:", "Utility", ex);
		}

	}


	/**
	 * Totals are kept per category under their own key, so different categories never share a
	 * total.
	 */
	public static void addCategoryRewardTimeMinutes(Context context, String category, int value) {

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			int currentValue = getCategoryRewardTimeMinutes(context, category);

			currentValue = currentValue + value;

			prefs.edit().putInt("category_reward_time_" + category, currentValue).apply();

		} catch (Exception ex) {
			logError("addCategoryRewardTimeMinutes:", "Utility", ex);
		}

	}


	public static String getCurrentAppVersion(Context context)
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			String appVersion = prefs.getString("appVersion", "");

			return appVersion;
		}
		catch(Exception ex)
		{
			logError("getCurrentAppVersion:","Utility",ex);
			return "";
		}
	}

	public static boolean getLoginExpired(Context context)
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			boolean expired = prefs.getBoolean("firebase_login_expired", false);

			return expired;
		}
		catch(Exception ex)
		{
			logError("getLoginExpired:","Utility",ex);
			return false;
		}
	}

	public static long getWallpaperSetTime(Context context) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			long wallpaperSetTime = prefs.getLong("wallpaperSetTime",  0);

			return wallpaperSetTime;
		}
		catch(Exception ex)
		{
			logError("getWallpaperSetTime:","Utility",ex);
			return 0;
		}
	}


	public static boolean isInternetBlockResetDone(Context context)
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			boolean isReset = prefs.getBoolean("internet_block_reset_done", false);

			return isReset;
		}
		catch(Exception ex)
		{
			logError("isInternetBlockResetDone:","Utility",ex);
			return false;
		}
	}

	public static boolean isInternetAllowed(Context context)
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			boolean allowed = prefs.getBoolean("allowInternetWifiToggle", false);

			return allowed;
		}
		catch(Exception ex)
		{
			logError("isInternetAllowed:","Utility",ex);
			return false;
		}
	}

	public static void setExitPin(Context context, String value) {
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putString("kp_exit_pin", value);

			editor.apply();
		}
		catch(Exception ex)
		{
			logError("setExitPin:","Utility",ex);
		}
	}


	/**
	 * The stored date moves forward only when more than a day has passed since it was last stored.
	 * For example, a value stored at 10:00 on one day does not change before 10:00 the next day.
	 */
	public static void updateLastUsedDate(Context context)
	{
		try
		{
			long prevDate = getLastUsedDate(context);

			long expectedLimit = prevDate + DateUtils.DAY_IN_MILLIS;

			if (expectedLimit < System.currentTimeMillis()) {

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

				SharedPreferences.Editor editor = prefs.edit();

				editor.putLong("lastUsedDateValue", System.currentTimeMillis());

				editor.apply();

			}
		}
		catch(Exception ex)
		{
			logError("setLastUsedDateSetting:","Utility",ex);
		}
	}

	public static void setShowSubscription(Context context, boolean value) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("kp_show_subscription", value);

			editor.apply();
		}
		catch(Exception ex)
		{
			logError("setPremiumVersion:","Utility",ex);
		}
	}

	public static void setShouldShowUpgradeBanner(Context context, boolean value) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("showUpgradeBanner", value);

			editor.commit();
		}
		catch(Exception ex)
		{
			logError("setShouldShowUpgradeBanner:","Utility",ex);
		}
	}

	public static void setShowVideosTab(Context context, boolean value) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("PREFERENCE_SHOW_VIDEOS_TAB", value);

			editor.commit();
		}
		catch(Exception ex)
		{
			logError("setShowVideosTab:","Utility",ex);
		}
	}

	public static void setShowWebsitesTab(Context context, boolean value) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("PREFERENCE_SHOW_WEBSITES_TAB", value);

			editor.commit();
		}
		catch(Exception ex)
		{
			logError("setShowWebsitesTab:","Utility",ex);
		}
	}

	public static long getDefaultTrialDays(Context context) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			// Seven days is used both when nothing is stored and when the read fails.
			long trialDays = prefs.getLong("keyDefaultTriaDays", 7);

			return trialDays;
		}
		catch(Exception ex)
		{
			logError("getDefaultTrialDays:","Utility",ex);
			return 7; //default value
		}
	}

	public static String getManageAppsPermissionVersion(Context context) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			String version = prefs.getString("keyOnboardingManageAppsVersion", "B");

			return version;
		}
		catch(Exception ex)
		{
			logError("getManageAppsPermissionVersion:","Utility",ex);
			return "B";
		}
	}
	/**
	 * Adds to the single overall reward total, separate from the per-app and per-category totals.
	 */
	public static void addRewardTimeMinutes(Context context, int value) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			int currentValue = getRewardTimeMinutes(context);

			currentValue = currentValue + value;

			prefs.edit().putInt("keyRewardTime", currentValue).apply();
		}
		catch(Exception ex)
		{
			logError("addRewardTimeMinutes:","Utility",ex);
		}

	}

	/**
	 * When no wallpaper has been stored, FeatureReset.resetPath is returned.
	 */
	public static String getWallpaperUri(Context context) {

		String resetPath = FeatureReset.resetPath;
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			String wallpaperPath = prefs.getString("wallpaperUriv2",  resetPath);

			return wallpaperPath;
		}
		catch(Exception ex)
		{
			logError("getWallpaperUri:","Utility",ex);
			return resetPath;
		}
	}

	public static String getEmptyJson()
	{
		return emptyJson;
	}


	public static String getWallpaperUriValue(Context context) {

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			String path = prefs.getString("wallpaperUri",  null);

			return path;
		} catch (Exception ex) {
			logError("getPin:", "Utility", ex);
			return null;
		}
	}

	public static boolean isKpInstalled(Context context) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			boolean isKpInstalled = prefs.getBoolean("kp_installed", false);

			return isKpInstalled;
		}
		catch(Exception ex)
		{
			logError("getLastOnboardingStep:","Utility",ex);
			return false; //default value
		}
	}

	public static int getDeviceUserAgeRange(Context context) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			int ageRange = prefs.getInt("deviceUserAgeRange", 0);

			return ageRange;
		}
		catch(Exception ex)
		{
			logError("getDeviceUserAgeRange:","Utility",ex);
			return 0;
		}
	}

	public static String getFirstDayDiscountSku(Context context) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			String sku = prefs.getString("kp_inapp_yr_sub_sku_fdd", null);

			return sku;
		}
		catch(Exception ex)
		{
			logError("isPremiumVersion:","Utility",ex);
			return null;
		}
	}

	public static boolean isAlwaysStartOnReboot(Context context) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			boolean keepAlive = prefs.getBoolean("keepAlive", false);

			return keepAlive;
		}
		catch(Exception ex)
		{
			logError("isAlwaysStartOnReboot:","Utility",ex);
			return false;
		}
	}

    public static String getStoreUrl(boolean webUrl)
    {
        return buildStoreUrl(webUrl, "com.dalnolor.zentaza");

    }

    // Picks the store link that matches the configured market
    public static String buildStoreUrl(boolean webUrl, String packageName)
    {
        String marketUrl = "market://details?id=" + packageName;
        if (webUrl) {
            marketUrl = "https://play.google.com/store/apps/details?id=" + packageName;
        }
        String amazonUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
        String samsungUrl = "samsungapps://ProductDetail/" + packageName;
        // Any marketName other than these two values falls back to the Play link.
        if (marketName.equals("amazon_market")) {
            return amazonUrl;
        }
        if (marketName.equals("samsung_market")) {
            return samsungUrl;
        }
        return marketUrl;
    }

    public static String getMarketUrl(String packageName, boolean webUrl)
    {
        String marketUrl = "market://details?id=" + packageName;
        if (webUrl) {
            marketUrl = "https://play.google.com/store/apps/details?id=" + packageName;
        }
        String amazonUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
        String samsungUrl = "samsungapps://ProductDetail/" + packageName;
        if (marketName.equals("amazon_market")) {
            return amazonUrl;
        }
        if (marketName.equals("samsung_market")) {
            return samsungUrl;
        }
        return marketUrl;
    }

    public static String getWhiteListJson(Context context)
    {
		String defaultWhiteList = DeepLinkRouter.defaultWhiteList();
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			return prefs.getString("whitelist_json", defaultWhiteList);

		} catch (Exception ex) {
			logError("getWhiteListJSON:", "Utility", ex);
			return defaultWhiteList;
		}

    }

	/**
	 * The id is generated once and stored, and later calls return the stored value. If anything
	 * fails, Build.ID is returned and nothing is stored.
	 */
	public static String getDeviceId(Context context) {
		try
		{
			String deviceId = new ReportingClient(context).getString("kw_device_id", null);

			if (deviceId == null) {
				deviceId = generateDeviceId(context);
				setDeviceId(context, deviceId);
			}

			return deviceId;
		}
		catch(Exception ex)
		{
			logError("getDeviceId:","Utility",ex);
			return Build.ID;
		}
	}

	public static void setFirebaseToken(Context context, String tokenValue) {
		try
		{
			ReportingClient pref = new ReportingClient(context);

			String key = "qw98765434q142";

			pref.putString(key, tokenValue);

		}
		catch(Exception ex)
		{
			logError("setFirebaseToken:","Utility",ex);
		}
	}

	public static void setFirebaseUserId(Context context, String userId) {
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putString("firebase_user_id", userId);

			editor.apply();
		}
		catch(Exception ex)
		{
			logError("isInAppSubscriptionNotificationFailed:","Utility",ex);

		}
	}

	public static void setLastUserId(Context context, long userId) {
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putLong("last_user_id", userId);

			editor.apply();
		}
		catch(Exception ex)
		{
			logError("setLastUserId:","Utility",ex);

		}
	}

	public static void setFirebaseTokenExpiry(Context context, long expiryTime) {
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putLong("firebase_token_expiry", expiryTime);

			editor.apply();
		}
		catch(Exception ex)
		{
			logError("setFirebaseTokenExpirty:","Utility",ex);
		}
	}

    public static void setLicensedVersion(Context context, boolean licenced) {

		try
		{
			// Below API level 21 a license also sets the premium flag.
			if(licenced && AdsState.apiLevel < 21)
			{
				setPremiumVersion(context, true);
			}
			// These two checks use the stored application context, not the context passed in.
			if(!isSupported(appContext) && licenced)
			{
				setShowGrownUpModeOnExit(appContext, false);
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("licensedVersion", licenced);

			editor.apply();
		}
		catch(Exception ex)
		{
			logError("setLicencedVersion:","Utility",ex);
		}
    }

	public static void setFirstDayDiscountPercent(Context context, long value) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putLong("first_day_discount_percent", value);

			editor.commit();
		}
		catch(Exception ex)
		{
			logError("setFirstDayDiscountPercent:","Utility",ex);
		}
	}

	public static void setLicenseDays(Context context,int days) {
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putInt("licenseDays", days);

			editor.commit();
		}
		catch(Exception ex)
		{
			logError("setLicenseDays:","Utility",ex);
		}
	}

	/**
	 * The first block records the license state as it was before this call, for
	 * LicenseRegistry.update. If reading it fails, the defaults above are kept and processing
	 * continues.
	 */
	public static void applyLicenseDetails(LicenseResponse lr, Context context) {
		boolean licensed = false;
		boolean isSupported = false;
		String supportedLicensedAvailableState = "";
		boolean subscriptionStateFlag = false;
		boolean foreverLicenseFlag = false;
		String productId = "";
		try {
			isSupported = Utility.isSupported(context);
			supportedLicensedAvailableState = Utility.getLicenseEndDate(context);
			foreverLicenseFlag = Utility.getIsForeverLicense(context);
			productId = Utility.getProductId(context);
			subscriptionStateFlag = Utility.isValidSubscription(context);

		} catch (Exception ex) {}
		try {
			// Reaching this branch needs both no response and no stored end date. Everything is
			// then cleared, and license days become -1.
			if (lr == null && TextUtils.isEmpty (Utility.getLicenseEndDate(context))) {
				Utility.setLicenseDays(context, -1);
				Utility.setSubscriptionStatus(context, false);
				Utility.setIsForeverLicense(context, false);
				Utility.setLicenseEndDate(context, "");
				Utility.setProductId(context, "");
				Utility.setIsTrialActive(context, false);
				licensed = false;

			} else {
				// Licensed while days remain. A subscription flag of 1 or a forever flag of 1
				// below overrides this and forces licensed.
				int daysLeftForVoucher = Utility.daysRemaining
						(lr.getForeverFlag(), lr.getEndDate());

				Utility.setLicenseDays(context, daysLeftForVoucher);
				if (daysLeftForVoucher > 0) {
					licensed = true;
				} else {
					licensed = false;
				}

				// parseInt throws on a non-numeric flag. The outer catch then skips every
				// remaining step, including the timer and registry updates.
				if (Integer.parseInt(lr.getSubscriptionFlag()) == 1) {
					Utility.setSubscriptionStatus(context, true);
					licensed = true;
				} else {
					Utility.setSubscriptionStatus(context, false);
				}
				if (lr.getForeverFlag().equalsIgnoreCase("1")) {
					Utility.setIsForeverLicense(context, true);
					licensed = true;
				}

				String voucherEndDate = lr.getEndDate();
				if (voucherEndDate != null && !voucherEndDate.isEmpty()) {
					Utility.setLicenseEndDate(context, voucherEndDate);
					//update the date. A license with value has been applied.
					if (lr.getForeverFlag().equalsIgnoreCase("0") &&
							lr.getSubscriptionFlag().equalsIgnoreCase("0")) {
						AdsState.setAdsEnabled(daysLeftForVoucher >= 0);
						Utility.setIsTrialActive(context, daysLeftForVoucher >= 0);
						licensed = false;
					}
				}
			}
			// This has its own try so that a timer or integration failure still lets the licensed
			// flag and the registry below be updated.
			try {
				// Licensed or ad-supported users get the timer lock unless they set one themselves
				if (licensed || AdsState.adsEnabled) {
					// A timer the user set themselves is left untouched. Only the default timer
					// lock is switched on.
					if (!Utility.hasUserSetTimer(context)) {
						TimeLockActivity.setTimerLock(context, true);
					}
				} else {
					TimeLockActivity.setTimerLock(context, false);
				}

				if (!licensed) {
					PinLockIntegration pli = (PinLockIntegration) (IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC));
					if (pli != null && !AdsState.adsEnabled) {
						pli.stop(context);
					}
				}
			} catch (Exception ex) {
				Utility.logError("failed to enable timer after premium", "Utility", ex);
			}

			if (licensed) {
				Utility.setLicensedVersion(context, true);
				Utility.setActiveVoucherName(context, lr.getVoucherName());
			} else {
				Utility.setLicensedVersion(context, false);
				// Premium features are cleared only when the user is neither licensed nor in the
				// ad-supported state.
				if (!AdsState.adsEnabled) {

					clearPremiumFeatures(context);
				}
			}

			if (lr != null) {
				setProductId(context, lr.getProductId());
			}

			// Set whenever the store in use is anything other than InAppStore.Basic.
			setProfileFlagAlt(context, !(InAppStoreProvider.getStore(context) instanceof InAppStore.Basic));
			LicenseRegistry.update(context,lr, licensed, isSupported, supportedLicensedAvailableState, foreverLicenseFlag,productId, subscriptionStateFlag);

		} catch (Exception ex) {
			Utility.logError("setLicenseDetails::", "Utility", ex);
		}
	}

}
