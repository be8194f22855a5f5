/*
 * Holds process-wide launcher state as static flags and values with plain setters and getters. It
 * also keeps a singleton instance that owns the AppsDao, an in-memory list of KidsApplication
 * objects, the selected app and a cached, label-sorted list of launcher activities. getInstance
 * creates the instance from the application context on the first call with a non-null context.
 * release closes the DAO, empties the list and drops the instance, so the next getInstance builds
 * a fresh one. removeApp, setApps and addApp lock appsLock, the activity cache is guarded by
 * resolveLock, and the static flags take no lock.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

import com.dalnolor.zentaza.model.KidsApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GlobalDataHolder {
	
	private AppsDao appsDao;
	private static long lastUsedTime;
	public static boolean testMode = false;
	
	public static boolean launcherVisible;
	public static int pageIndex;
	private static KidsLauncher launcher;
	public static int currentPage;
	/**
	 * -1 means no brightness has been saved yet; setCurrentBrightness stores the system setting,
	 * which readScreenBrightness also reports as -1 when it is absent.
	 */
	private static int savedBrightness = -1;
	/**
	 * Stays -1 until setCurrentMediaVolume reads the music stream volume; a failed read leaves the
	 * previous value in place.
	 */
	private static int savedMediaVolume = -1;
	/**
	 * Starts true, and setExiting(true) forces it back to true.
	 */
	private static boolean allowed = true;
	private static boolean homeLocked = false;
	private static boolean exiting;
	/**
	 * Read once when the class loads; LockManager branches on it at level 29.
	 */
	public static int sdkVersion = Build.VERSION.SDK_INT;
	private static boolean autoStart = false;	
	private static boolean restrictedMode = false;
	private static String lastPackageName = null;
	private static boolean loaded = false;
	private static String currentPackage = "";
	public static boolean appInForeground;
	private static String currentActivityName;
	private static String currentLabel = "";
	public static boolean soundEnabled = true;	
	private static boolean launchingApp = false;
	private static GlobalDataHolder instance;
	/**
	 * Guards writes to apps in removeApp, setApps and addApp; getApps and clearApps read and clear
	 * the list without it.
	 */
	private final Object appsLock = new Object();
	/**
	 * Guards both the lazy build and the reset of launcherActivities.
	 */
	private final Object resolveLock = new Object();
	/**
	 * null until setApps or addApp runs; clearApps and release set it back to null.
	 */
	private ArrayList<KidsApplication> apps = null;
	/**
	 * Built on the first getLauncherActivities call and kept until clearLauncherActivities resets
	 * it.
	 */
	private List<ResolveInfo> launcherActivities = null;
	private KidsApplication selectedApp = null;
	private static boolean pinEnabled = false;
	private static boolean screenLocked = false; 
	
	public static void setLastUsedTime(long value) {
		lastUsedTime = value;
	}
	
	public static void setCurrentLabel(String label) {
		currentLabel = label;
	}
	
	public static void setCurrentActivityName(String activityName) {
		currentActivityName = activityName;
	}

	public static void setCurrentBrightness(Context context)
	{
		savedBrightness = readScreenBrightness(context);
	}
	
	public static void setCurrentMediaVolume(Context context)
	{
		try
		{
			// Any exception is logged and leaves savedMediaVolume unchanged.
			savedMediaVolume = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		catch(Exception ex)
		{
			Utility.logError("setCurrentMediaVolume", "GlobalDataHolder", ex);
		}
	}
	
	public static void setLastClassName(String lastClassName)
	{
		// lastClassName is a static field declared further down, initialised to "".
		GlobalDataHolder.lastClassName = lastClassName;
	}
	
	public static void setLaunchingApp(boolean value)
	{
		launchingApp = value;
	}
	
	public static void setAllowed(boolean value)
	{
		allowed = value;
	}
	
	protected static void setHomeLocked(boolean value)
	{
		homeLocked = value;
	}
	
	public static void setExiting(boolean value)
	{
		exiting = value;
		// Exiting always re-allows; clearing the flag leaves allowed as it was.
		if (value)
		{
			GlobalDataHolder.setAllowed(true);
		}
	}
	
	protected static void setAutoStart(boolean value)
	{
		autoStart = value;
	}

	public static boolean isAutoStartEnabled()
	{
		return autoStart;
	}
	
	public static void setLauncherVisible(boolean visible)
	{
		launcherVisible = visible;
	}
	
	public static void setCurrentPackage(String packageName) {
		currentPackage = packageName;
	}
	private static  boolean resumed;
	private static String lastClassName="";
	
	public static void setResumed(boolean flag)
	{
		resumed=flag;
		
	}
	
	public static void setPageIndex(int value)
	{
		pageIndex=value;
	}	
	
	public static void setPinEnabled(boolean flag)
	{
		pinEnabled = flag;
	}
	
	public static void setScreenLocked(boolean flag)
	{
		screenLocked = flag;
	}
	
	public static void setSoundEnabled(boolean flag)
	{
		soundEnabled = flag;
	}

	private void sortLauncherActivities(Context context) {
		// Sorts the cached list in place by each activity's display label, as reported by the
		// package manager.
		Collections.sort(launcherActivities, new ResolveInfo.DisplayNameComparator(context.getPackageManager()));
	}

	public static boolean isAllowed() {
		return allowed;
	}	
	
	public static GlobalDataHolder getInstance(Context context) {		
		// Returns null when no instance exists and context is null. A context is used only on the
		// first creation, so contexts passed later are ignored.
		if (instance == null && context != null)
		{
			// Using the application context keeps any activity passed in from being held for the
			// life of the singleton.
			instance = new GlobalDataHolder(context.getApplicationContext());
		}

		return instance;
	}
	
	private GlobalDataHolder(Context context) {
		this.appsDao = new AppsDao(context);
	}
	
	protected static void release()
	{
		if (instance != null)
		{
			if (instance.appsDao != null)
			{
				// Exceptions from close are swallowed so that release still clears the list and
				// drops the instance.
				try
				{
					instance.appsDao.close();
					instance.appsDao = null;
				}
				catch(Exception ex)
				{
					
				}
			}
			GlobalDataHolder.clearApps();
			
			if ( instance.selectedApp != null )
			{
				instance.selectedApp = null;
			}
			// After this, getInstance builds a new holder with a new AppsDao.
			instance = null;
		}
	}
	
	public static void clearApps()
	{
		if (instance != null && instance.apps != null)
		{
			try
			{
				instance.apps.clear();
				// Set to null rather than only emptied, so addApp starts a new list the next time.
				instance.apps = null;
			}
			catch(Exception ex)
			{
				
			}
		}
	}

	public static boolean isRestrictedMode() {
		return GlobalDataHolder.restrictedMode;
	}

	public static long getLastUsedTime() {
		return lastUsedTime;
	}
	
	public static String getCurrentLabel()
	{
		return currentLabel;
	}
	
	public static String getCurrentActivityName()
	{
		// Returns the literal "No Activity" until a name has been set.
		return currentActivityName == null ? "No Activity" : currentActivityName;
	}

	public static int getSavedBrightness()
	{
		return savedBrightness;
	}
	
	protected static int getSavedMediaVolume()
	{
		return savedMediaVolume;
	}

	public static String getLastClassName()
	{
		return lastClassName;
	}

	public static String getCurrentPackage() {
		return currentPackage;
	}
	
	public static int getPageIndex()
	{
		return pageIndex;
	}

	public static String getLastPackageName() {
		return lastPackageName;
	}

	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	public static int readScreenBrightness(Context context) {
		// Reads the system screen_brightness setting, giving -1 when the setting cannot be found.
		return Settings.System.getInt(context.getContentResolver(), "screen_brightness", -1);
	}

	public void removeApp(KidsApplication app)
	{
		synchronized(appsLock) {
			// A null list or a null app makes this a no-op; exceptions from contains or remove are
			// swallowed.
			if (this.apps != null && app != null)
			{
				try {
					// remove(Object) drops only the first element equal to app.
					if (this.apps.contains(app))
						this.apps.remove(app);
				}
				catch(Exception ex)
				{
					
				}
			}
		}
	}

	public void setSelectedApp(KidsApplication app) {
		this.selectedApp = app;
	}
	
	protected void setCurrentPage(int page)
	{
		currentPage = page;
	}

	public void setLauncher(KidsLauncher launcher) {
		GlobalDataHolder.launcher = launcher;
	}
	
	public void setApps(ArrayList<KidsApplication> value)
	{
		synchronized(appsLock) {
			// Stores the caller's list by reference, so later changes the caller makes to that
			// list show here too.
			this.apps = value;
		}
	}
	
	public void addApp(KidsApplication value)
	{
		synchronized(appsLock) {
			try
			{
				// The list is created lazily, so addApp works after clearApps has nulled it.
				if ( this.apps == null )
				{
					this.apps = new ArrayList<KidsApplication>();
				}
				// Null values and values already present by equals are skipped, so this method
				// never adds a duplicate.
				if ( this.apps != null && value != null && !this.apps.contains(value) )
				{
					this.apps.add(value);
				}
			}
			catch(Exception ex)
			{
				
			}
		}
	}
	
	public KidsApplication getSelectedApp()
	{
		return this.selectedApp;
	}

	public List<ResolveInfo> getLauncherActivities(Context context) {
		List<ResolveInfo> activities;
		synchronized(resolveLock) {
			// Only the first call queries and sorts. Later calls return the same list object and
			// ignore their context argument until the cache is reset.
			if (this.launcherActivities == null)
			{
				this.launcherActivities = queryLauncherActivities(context);
				sortLauncherActivities(context);
			}
			activities = this.launcherActivities;
		}
		return activities;
	}

	public KidsLauncher getLauncher() {
		return launcher;
	}
	
	public static boolean getScreenLocked()
	{
		return screenLocked;
	}

	public static boolean isExiting() {
		return exiting;
	}

	public static boolean isHomeLocked() {
		return homeLocked;
	}

	public ArrayList<KidsApplication> getApps() {
		// Returns the live list without taking appsLock.
		return this.apps;
	}	
	
	public static boolean isLoaded() {
		return loaded;
	}
	
	protected List<ResolveInfo> queryLauncherActivities(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		// ACTION_MAIN with CATEGORY_LAUNCHER matches the activities that declare themselves
		// launchable from a home screen.
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return packageManager.queryIntentActivities(intent, 0);
	}

	// ---- core ----

	/** Whether the ad-supported version is active (set from the licence details). */
	public static boolean adsEnabled;

	/** Whether the security overlay is to be shown (set when a database upgrade fails). */
	public static boolean overlayEnabled;

	public static void setAdsEnabled(boolean enabled) {
		adsEnabled = enabled;
	}

	public static void setOverlayEnabled(boolean enabled) {
		overlayEnabled = enabled;
	}

	/** Set at start for accounts of the first versions (user id below 41). */
	public static boolean legacyVersion;

	public static void setLegacyVersion(boolean legacy) {
		legacyVersion = legacy;
	}

    // ---- core ----
    // ---- end core ----

    // ---- launcher ----
    // ---- end launcher ----

    // ---- onboarding ----
    // ---- end onboarding ----

    // ---- enforcement ----

    /** Set by the watchdog to the package it has just blocked; read back through getLastPackageName. */
    public static void setLastPackageName(String packageName) {
        lastPackageName = packageName;
    }

    /** Drops the cached launcher activities, so that the next lookup also sees the apps installed since. */
    public void clearLauncherActivities() {
        synchronized (resolveLock) {
            this.launcherActivities = null;
        }
    }
    // ---- end enforcement ----

    // ---- settings ----
    /** One-shot flag: when set, the settings screen shows the home-button lock checked once and clears it. */
    public static boolean homeButtonLockPending;
    // ---- end settings ----

    // ---- manage ----
    /** Set once the manage-apps screen has been created in this process. */
    public static boolean manageAppsOpened;
    // ---- end manage ----

    // ---- scheduler ----
    /** Set until the time profiles screen has re-checked the licence once in this process. */
    private static volatile boolean licenceNeedsReevaluation = true;

    /**
     * Starts true; the field is volatile, so a value set on one thread is seen by reads on others.
     */
    public static boolean needsReevaluation() {
        return licenceNeedsReevaluation;
    }

    public static void setNeedsReevaluation(boolean value) {
        licenceNeedsReevaluation = value;
    }
    // ---- end scheduler ----

    // ---- tasks ----
    // ---- end tasks ----

    // ---- browser ----
    // ---- end browser ----

    // ---- vpn ----
    // ---- end vpn ----

    // ---- stories ----
    // ---- end stories ----

    // ---- backup ----
    // ---- end backup ----

    // ---- remote ----
    // ---- end remote ----

    // ---- purchase ----
    // ---- end purchase ----

    // ---- reporting ----
    // ---- end reporting ----
}
