package com.dalnolor.zentaza;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import util.ExecutorBuilder;
import util.PreferenceDescriptor;
import util.PreferenceStore;
import com.dalnolor.zentaza.model.AuthenticationMode;
import com.dalnolor.zentaza.model.KidsApplication;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Static helpers over the default SharedPreferences. Each accessor catches every exception, logs
 * it and returns the default shown in its first line, so callers never see a failure.
 */
public class Utility {

	private static final Executor backgroundExecutor = new ExecutorBuilder().build();
	/**
	 * Used by getRewardTimeMinutes and isShowAdsOnTrialExpiry in place of their context argument.
	 */
	private static Context appContext;
	static private String cachedDeviceId;
	private static boolean extraFlag = false;
	private static String emptyJson = "{}";
	/**
	 * Starts as true and then holds the last value read by isReportingEnabled.
	 */
	private static boolean reportingEnabled = true;
	private static boolean isDebugMode = false;
	private static String authToken;

	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			// The device ID read below is returned, and it is also the fallback in the catch
			// block.
			String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
					+ (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
					+ (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
					+ (Build.HOST.length() % 10) + (Build.ID.length() % 10)
					+ (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
					+ (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
					+ (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
			String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			deviceId = m_szAndroidID;
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
			String id = m_szDevIDShort + m_szAndroidID + m_szWLANMAC;

			MessageDigest m = null;
			try {
				m = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			m.update(id.getBytes(), 0, id.length());
			byte p_md5Data[] = m.digest();

			String m_szUniqueID = new String();
			for (int i = 0; i < p_md5Data.length; i++) {
				// Masking with 0xFF turns the signed byte into 0..255. Bytes up to 0x0F get a
				// leading zero, so each byte is two hex digits: 0x0A gives "0a", not "a". A
				// 16-byte MD5 digest therefore yields 32 characters.
				int b = (0xFF & p_md5Data[i]);
				if (b <= 0xF)
					m_szUniqueID += "0";
				m_szUniqueID += Integer.toHexString(b);
			}
			m_szUniqueID = m_szUniqueID.toUpperCase();

		} catch (Exception e) {
			logError("getDeviceId", "Utility", e);
			try {
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception em) {
			}
		}
		return deviceId;
	}

	public static boolean getIsForeverLicense(Context context) {
		boolean isForever = false;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);

			// The key ends with a space. setIsForeverLicense writes the same key with the space,
			// so the two must be changed together or the flag will read as false.
			isForever = sp.getBoolean("KEY_INAPP_IS_FOREVER ", false);
		} catch (Exception ex) {
			logError("getIsForeverLicense:", "Utility", ex);
		}
		return isForever;
	}

	public static boolean getRemoteLocked(Context context) {
		boolean isLocked = false;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);

			isLocked = sp.getBoolean("key_remote_locked", false);
		} catch (Exception ex) {
			logError("getRemoteLocked:", "Utility", ex);
		}
		return isLocked;
	}

	public static boolean isAutoApproveEnabled(Context context) {
		boolean isAuto = false;
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			isAuto = sp.getBoolean("keyAutoApproveEnabled", false);
		} catch (Exception ex) {
			logError("isAutoApproveEnabled:", "Utility", ex);
		}
		return isAuto;
	}

	public static boolean isReportingEnabled(Context context) {

		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// The static field is both the default and the cache. Once a value has been read, a
			// later failed read returns that last value instead of true.
			reportingEnabled = sp.getBoolean("enableReporting", reportingEnabled);
		} catch (Exception ex) {
			logError("isReportingEnabled:", "Utility", ex);
		}
		return reportingEnabled;
	}

	public static void setAppLaunchAfterUpgradeBannerShow(Context context, long upgradeBannerShow) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putLong("appLaunchesAfterUpgradeShow", upgradeBannerShow);
			// commit blocks until the value is written, unlike apply, so the count is persisted
			// when this returns.
			editor.commit();

		} catch (Exception ex) {
			logError("setAppLaunchAfterUpgradeBannerShow:", "Utility", ex);
		}
	}

	public static void setIsAppManagerSpotlightShown(Context context, boolean spotlightShown) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("isAppManagerSpotlightShown", spotlightShown);
			editor.apply();

		} catch (Exception ex) {
			logError("setIsAppManagerSpotlightShown:", "Utility", ex);
		}
	}

	public static void setPasswordAuthenticationAvailable(Context context, boolean value) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("authFirebaseProvider", value);
			editor.apply();

		} catch (Exception ex) {
			logError("setPasswordAuthenticationAvailable:", "Utility", ex);
		}
	}

	public static void setWallpaperUri(Context context, String uri) {
		try {

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putString("wallpaperUriv2", uri);
			// The set time is recorded through its own call before this editor's URI is applied.
			Utility.setWallpaperSetTime(context, System.currentTimeMillis());
			editor.apply();

		} catch (Exception ex) {

			logError("setPin:", "Utility", ex);
		}
	}

	private void disableLock(Context context) {
		try {
			AppRegistrationHelper.disable(context, context.getPackageManager());
		} catch (Exception ex) {
			logError("disableLock:", "Utility", ex);
		}
	}

	public static int getIsSharedDevice(Context context) {
		int isShared = 0;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);

			// Defaults to 0 when the key has never been written.
			isShared = sp.getInt("isSharedDevice", 0);
		} catch (Exception ex) {
			logError("getIsSharedDevice:", "Utility", ex);
		}
		return isShared;
	}

	public static long getReportedTime(Context context) {
		// -1 means no time has been stored or the read failed.
		long time = -1;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			time = sp.getLong("time_reported", -1);
		} catch (Exception em) {
			try {
				logError("getReportedTime:", "Utility", em);
			} catch (Exception ex) {
				logError("getReportedTime:", "Utility", ex);
			}
		}

		return time;
	}

	public static boolean isBatteryOptimizationIgnored(Activity context) {
		boolean ignoreOptimization = false;
		String myPackage = "";
		PowerManager pm = null;
		try {
			myPackage = context.getPackageName();
			pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// Without a PowerManager the app is reported as already ignoring optimizations. An
			// exception reports false.
			if (pm != null) {
				ignoreOptimization = pm.isIgnoringBatteryOptimizations(myPackage);
			} else {
				return true;
			}
		} catch (Exception ex) {
			Utility.logError("isBatteryOptimizationEnabled ", "Utility", ex);
		}
		return ignoreOptimization;
	}


	public static boolean isSchedulerMigrated(Context context) {
		boolean isMigrated = false;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			isMigrated = sp.getBoolean("scheduler_migrated", false);
		} catch (Exception ex) {
			logError("setSchedulerMigrated:", "Utility", ex);
		}
		return isMigrated;
	}

	public static void setAppStoreSubscriptionStatus(Context context, boolean isValid) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("validAppStoreSubscription", isValid);
			editor.apply();

		} catch (Exception ex) {
			logError("setAppStoreSubscriptionStatus:", "Utility", ex);
		}
	}

	public static void setIsFirebaseUser(Context context, boolean isFirebaseUser) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("userIsFirebase", isFirebaseUser);
			// The Firebase flag is applied before the dependent settings below are changed.
			editor.apply();

			// When the user is not a Firebase user, password authentication is also marked
			// unavailable. A stored DALNOLOR_ACCOUNT mode falls back to PIN, so the
			// authentication mode never stays on account sign-in for a non-Firebase user.
			if (!isFirebaseUser) {
				setPasswordAuthenticationAvailable(context, false);
				if (Utility.getAuthenticationMode(context) == AuthenticationMode.DALNOLOR_ACCOUNT) {
					Utility.setAuthenticationMode(context, AuthenticationMode.PIN);
				}
			}

		} catch (Exception ex) {
			logError("setIsFirebaseUser:", "Utility", ex);
		}
	}

	public static void setPermissionVersion(Context context, String permissionVersion) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putString("keyPermissionVersion", permissionVersion);
			// commit blocks until written, so the version is persisted before the caller
			// continues.
			editor.commit();

		} catch (Exception ex) {
			logError("setPermissionVersion:", "Utility", ex);
		}
	}

	public static void setWhiteListedAppSetup(Context context, boolean isAppSetup) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("whiteListedAppSetup", isAppSetup);
			editor.apply();

		} catch (Exception ex) {
			logError("setPreInstalledAppsSetup:", "Utility", ex);
		}
	}

	public static boolean isStatusBarDisplayed(Context context) {
		boolean isDisplayed = true;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			isDisplayed = sp.getBoolean("displayStatusBar", true);
		} catch (Exception ex) {
			logError("displayStatusBar:", "Utility", ex);
		}
		return isDisplayed;
	}

	public static boolean isLicenseTrialActive(Context context) {
		boolean isActive = false;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			isActive = sp.getBoolean("licenseTrialActive", false);
		} catch (Exception ex) {
			logError("getIsTrialActive:", "Utility", ex);
		}
		return isActive;
	}

	public static int getRewardTimeMinutes(Context context) {
		int rewardTime = 0;

		try {
			// The context argument is not used. The preferences come from appContext.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Utility.appContext);
			rewardTime = sp.getInt("keyRewardTime", 0);
		} catch (Exception e) {
			logError("getRewardTimeMinutes:", "Utility", e);
		}
		return rewardTime;
	}

	public static boolean isInAppBillingAvailable(Context context) {
		boolean isAvailable = false;
		try {
			PackageManager pm = context.getPackageManager();
			Intent i = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			i.setPackage("com.android.vending");
			// Billing counts as available only if the Play Store package resolves at least one
			// service for the bind intent. Any exception leaves false.
			List<ResolveInfo> infoList = pm.queryIntentServices(i, 0);
			if (infoList != null && infoList.size() > 0)
				isAvailable = true;
		} catch (Exception ex) {
		}

		return isAvailable;
	}

	public static boolean isSecurityOverlayClose(Context context) {
		boolean showClose = true;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			showClose = sp.getBoolean("securityOverlayClose", true);
		} catch (Exception ex) {
			logError("isAdsCacheEnabled:", "Utility", ex);
		}
		return showClose;
	}

	public static void setAppUsagePermissionGranted(Context context, boolean isAppSetup) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("key_app_usage_perm_granted", isAppSetup);
			editor.apply();

		} catch (Exception ex) {
			logError("setCheckAppUsagePermission:", "Utility", ex);
		}
	}

	public static void setIsForeverLicense(Context context, boolean isForever) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			// The trailing space is part of the key and must match getIsForeverLicense exactly.
			editor.putBoolean("KEY_INAPP_IS_FOREVER ", isForever);
			editor.commit();

		} catch (Exception ex) {
			logError("setIsForeverLicense:", "Utility", ex);
		}
	}

	public static void setPinValue(Context context, String pinValue) {
		try {
			PreferenceStore preferenceStore = new PreferenceStore(context);
			// The PIN goes through PreferenceStore, not the default SharedPreferences used by the
			// other setters.
			preferenceStore.put("pinValue", pinValue);
		} catch (Exception ex) {
			logError("setPin:", "Utility", ex);
		}
	}

	public static void setWhiteListedAppsUpdated(Context context, boolean isAppUpdated) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("whiteListedAppUpdated", isAppUpdated);
			editor.apply();

		} catch (Exception ex) {
			logError("setWhiteListedAppsUpdated:", "Utility", ex);
		}
	}

	public static KidsApplication getLaunchableApplication(String packageName, Context context) {
		try {
			String filter = Intent.ACTION_MAIN;

			final Intent mainFilter = new Intent(filter);
			mainFilter.addCategory(Intent.CATEGORY_LAUNCHER);
			// The launcher activity list comes from AdsState, and only entries whose package
			// matches are considered.
			List<ResolveInfo> infoList = AdsState.getInstance(context).getLauncherActivities(context);

			ResolveInfo info = null;
			// The package name is compared ignoring case, and the first matching launcher activity
			// wins.
			for (final ResolveInfo appInfo : infoList) {
				if (appInfo.activityInfo.packageName.equalsIgnoreCase(packageName)) {
					info = appInfo;
					break;
				}
			}

			// Returns null when no launcher activity matches or when anything in the lookup
			// throws.
			if (info != null) {
				KidsApplication app = new KidsApplication(context,
						info, 0, -2);
				app.setTitle(info.loadLabel(context.getPackageManager()));
				app.className = info.activityInfo.name;
				app.packageName = info.activityInfo.packageName;
				// The activity is started in a new task, and the task is reset if it already
				// exists.
				app.setActivity(context, new ComponentName(app.packageName,
								app.className),
						Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				return app;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Because the default parses as neither boolean nor integer, a missing bool key reads as "0"
	 * and a missing int key as "0".
	 */
	public static String getPreferenceValue(Context context, PreferenceDescriptor preference) {
		return getPreferenceValueOrDefault(context, preference, "");
	}

	private static boolean isBiometricAuthEnabled(Context context) {
		boolean isEnabled = false;
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			isEnabled = sp.getBoolean("biometric_auth", false);
		} catch (Exception ex) {
			logError("isBiometricAuthEnable:", "Utility", ex);
		}

		return isEnabled;
	}

	public static boolean isShowingTimerPopup(Context context) {
		boolean isShow = true;
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			isShow = sp.getBoolean("scheduler_show_popup", true);
		} catch (Exception ex) {
			logError("isShowingTimerPopup:", "Utility", ex);
		}
		return isShow;
	}

	public static void setAuthenticationMode(Context context, AuthenticationMode mode) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// Only the mode's integer value is stored.
			sp.edit().putInt("authentication_mode", mode.getValue())
					.apply();
		} catch (Exception ex) {
			logError("setAuthenticationMode:", "Utility", ex);
		}
	}

	public static void setIsNewUser(Context context, boolean isNewUser) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("is_new_user", isNewUser);
			editor.apply();

		} catch (Exception ex) {
			logError("setIsNewUser:", "Utility", ex);
		}
	}

	public static void setPinFailedCounter(Context context, int PinFailed) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			// The counter and the time of this update are written in the same apply, so they stay
			// paired.
			editor.putInt("pinFailed", PinFailed);
			editor.putLong("pinFailedTime", System.currentTimeMillis());
			editor.apply();

		} catch (Exception ex) {
			logError("setPinFailedCounter:", "Utility", ex);
		}
	}

	public static void setYearlySubscriptionSkuFdd(Context context, String sku) {
		try {
			// A null or blank SKU is ignored and leaves any stored SKU as it is.
			if (sku == null || sku.trim().isEmpty()) {
				return;
			}
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putString("kp_inapp_yr_sub_sku_fdd", sku);
			editor.apply();
			logVerbose("inaapp::setYearlySubscriptionInAppSKU::" + sku, "Utility");

		} catch (Exception ex) {
			logError("setPremiumVersion:", "Utility", ex);
		}
	}

	public static void trackPurchase(String priceCurrency, String priceValue) {
		try {
			KidsLauncher launcher = KidsLauncher.getInstance();
			// The purchase event is logged only while a KidsLauncher instance exists.
			if (launcher != null) {
				Bundle params = new Bundle();
				params.putString("currency", priceCurrency);
				params.putString("price", priceValue);
				// The price is sent under both "price" and "value".
				params.putString("value", priceValue);

				Utility.logEventBundle("purchase", params);
			}
		} catch (Exception ex) {
			Utility.reportError(
					"firebasePurchaseEvent", "Utility");
		}
	}

	public static boolean getKeepScreenOnSetting(Context context) {
		boolean keepScreenOn = false;
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			keepScreenOn = sp.getBoolean("keepHomeScreenOn", false);
		} catch (Exception ex) {
			Utility.logError("getKeepScreenOnSetting:", "Utility", ex);
		}
		return keepScreenOn;
	}

	public static String getPreferenceValueOrDefault(Context context, PreferenceDescriptor preference, String defaultValue) {

		String retValue = "";

		try {

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// Type names are matched ignoring case. "string" and "secure" are returned as stored,
			// bool comes back as "1" or "0", and int as its decimal text. An unknown type, or any
			// exception, returns "" and not defaultValue.
			if (preference.getType().equalsIgnoreCase("string") || preference.getType().equalsIgnoreCase("secure")) {
				retValue = sp.getString(preference.getKey(), defaultValue);
			} else if (preference.getType().equalsIgnoreCase("bool")) {
				boolean defaultBool = true;
				try {
					// Boolean.parseBoolean is true only for "true" in any case. Every other
					// default string means false.
					defaultBool = Boolean.parseBoolean(defaultValue);
				} catch (Exception ex1) {
				}

				retValue = String.valueOf(sp.getBoolean(preference.getKey(), defaultBool) ? 1 : 0);
			} else if (preference.getType().equalsIgnoreCase("int")) {
				int intDefaultvalue = 0;
				try {
					// A default that is not a whole number leaves 0 as the int default.
					intDefaultvalue = Integer.parseInt(defaultValue);
				} catch (Exception ex1) {
				}
				retValue = String.valueOf(sp.getInt(preference.getKey(), intDefaultvalue));

			}
		} catch (Exception ex) {

			logError("isInstallReported:", "Utility", ex);
		}

		return retValue;
	}

	public static boolean isBrightnessControlLocked(Context context) {
		boolean isLocked = false;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			isLocked = sp.getBoolean("lockBrightnessControl", false);
		} catch (Exception ex) {
			logError("isBrightnessControlLocked:", "Utility", ex);
		}
		return isLocked;
	}

	/**
	 * Reads a separate key from isShowingTimerPopup and defaults to true when unset.
	 */
	public static boolean isShowingTimerPopupChecked(Context context) {
		boolean isShow = true;
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			isShow = sp.getBoolean("scheduler_show_popup_ochecked", true);
		} catch (Exception ex) {
			logError("isShowingTimerPopup:", "Utility", ex);
		}
		return isShow;
	}

	public static void setAutoApproveEnabled(Context context, boolean isAutoApproveEnabled) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// The old value is read before the edit so the sequence reset fires only on an
			// off-to-on change, not when auto approve is set on again while already on.
			boolean isEnabled = sp.getBoolean("keyAutoApproveEnabled", false);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("keyAutoApproveEnabled", isAutoApproveEnabled);
			// Restart the sequence when auto approve is switched on
			if (isAutoApproveEnabled && !isEnabled) {
				// -1 is the value the sequence restarts from.
				editor.putInt("keyAutoApproveLastSeq", -1);
			}
			// commit writes synchronously, so a caller reading the sequence right after this sees
			// the reset value.
			editor.commit();

		} catch (Exception ex) {
			logError("setAutoApproveEnabled:", "Utility", ex);
		}
	}

	public static void setIsPurchaseInfoSeen(Context context, boolean value) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("PREFERENCE_PURCHASE_INFO_SEEN", value);
			// commit blocks until written, so the flag is persisted before the caller continues.
			editor.commit();

		} catch (Exception ex) {
			logError("IsPurchaseInfoSeen:", "Utility", ex);
		}
	}

	public static void setPinHint(Context context, String hintValue) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("pinHintValue", hintValue);
			editor.apply();

		} catch (Exception ex) {

			logError("setPinHint:", "Utility", ex);
		}
	}

	public static void setYearlySubscriptionSku(Context context, String sku) {
		try {

			// A null or blank SKU is ignored and leaves any stored SKU as it is.
			if (sku == null || sku.trim().isEmpty()) {
				return;
			}
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putString("kp_inapp_yr_sub_sku", sku);
			editor.apply();
			logVerbose("inaapp::setYearlySubscriptionInAppSKU::" + sku, "Utility");

		} catch (Exception ex) {
			logError("setPremiumVersion:", "Utility", ex);
		}
	}

	public static String getActiveVoucherName(Context context) {
		String voucherName = null;
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// The key ends with a space. Any writer of the voucher must use the identical key.
			// Returns null when nothing is stored or the read fails.
			voucherName = sp.getString("KEY_INAPP_VOUCHER ", null);
		} catch (Exception ex) {
			logError("getActiveVoucherName:", "Utility", ex);
		}
		return voucherName;
	}

	public static String getLicenseEndDate(Context context) {
		String licenseEndDate = "";
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			licenseEndDate = sp.getString("licenseEndDate", "");
		} catch (Exception ex) {
			logError("getLicenseEndDate:", "Utility", ex);
		}
		return licenseEndDate;
	}

	public static boolean isShowAdsOnTrialExpiry(Context context) {
		boolean isShow = true;

		try {
			// The context argument is not used. The preferences come from appContext.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Utility.appContext);
			isShow = sp.getBoolean("keyShowAdsOnTrialExpiry", true);
		} catch (Exception e) {
			logError("getRewardTimeMinutes:", "Utility", e);
		}
		return isShow;
	}

	public static boolean isBrowserFilteringDefaultApplied(Context context) {
		boolean isDone = false;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			isDone = sp.getBoolean("browserFilteringDefaultApplied", false);
		} catch (Exception ex) {
			logError("isBrowserFilteringDefaultApplied:", "Utility", ex);
		}
		return isDone;
	}

	public static boolean isShowingTimerUsage(Context context) {
		boolean isShow = true;
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			isShow = sp.getBoolean("scheduler_show_usage", true);
		} catch (Exception ex) {
			logError("isShowingTimerUsage:", "Utility", ex);
		}
		return isShow;
	}

	public static void setAutoApproveLastSeq(Context context, int seq) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			sp.edit().putInt("keyAutoApproveLastSeq", seq)
					.apply();
		} catch (Exception ex) {
			logError("setAutoApproveLastSeq:", "Utility", ex);
		}
	}

	public static void setIsSecurityInfoSeen(Context context, boolean value) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("PREFERENCE_SECURITY_INFO_SEEN", value);
			editor.commit();

		} catch (Exception ex) {
			logError("setIsSecurityInfoSeen:", "Utility", ex);
		}
	}

	public static void setPreInstalledAppsSetup(Context context, boolean isAppSetup) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("pre_installed_apps_setup", isAppSetup);
			editor.apply();

		} catch (Exception ex) {
			logError("setPreInstalledAppsSetup:", "Utility", ex);
		}
	}


}
