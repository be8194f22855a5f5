/*
 * Turns the home-screen lock on and off by enabling or disabling a lock activity component, starts
 * and stops ZentaZaService, and tears the app down on exit. selectStrategy picks the lock
 * behaviour on every call: the grown-up strategy when grown-up mode is on, otherwise the home-lock
 * handler. Every lookup of the lock activity class therefore follows the current mode.
 * exitAppScheduleRestart splits its shutdown into two try blocks, so a failure in the first group
 * still lets the service stop, the shared state be released and device states be restored.
 */
package com.dalnolor.zentaza;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.base.PreferenceWatcher;

public class LockManager {
	
	protected static final Utility utility = Utility.getInstance();
	
	/**
	 * A single shared instance of each strategy serves every call.
	 */
	private static final LockScreenHandler homeLockStrategy = new LockScreenHandler();
	private static final GrownUpLockStrategy grownUpLockStrategy = new GrownUpLockStrategy();
	
	/**
	 * Disable the Lock Activity
	 */
	public static void disableLockActivity(Context context, PackageManager pm)
	{
		try
		{
			Utility.logVerbose("disableLockActivity", "LockManager");
			// The class comes from the strategy selected at this moment, so a change of grown-up
			// mode between enabling and disabling targets a different component.
			ComponentName componentName = new ComponentName(context, getLockActivityClass(context));
			
			// From SDK 29 the component is marked explicitly disabled; below that it returns to
			// its manifest default. DONT_KILL_APP keeps the process running while the change
			// applies.
			if (GlobalDataHolder.sdkVersion >= 29)
			{
				pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			}
			else
			{
				pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
			}
			Utility.logVerbose("disableLockActivity:done", "LockManager");				
		}
		catch(Exception ex)
		{
			Utility.logError("LockManager::enableLockActivity:", "LockManager", ex);
		}
	}
	
	public static void setComponentState(Context context, PackageManager pm, Class componentClass, int state)
	{
		try
		{
			ComponentName componentName = new ComponentName(context, componentClass);
			
			// On SDK 29 and above the state argument is not used and the component is always set
			// to enabled; below 29 the given state is applied.
			if (GlobalDataHolder.sdkVersion >= 29)
			{
				pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			}
			else
			{
				pm.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
			}	
		}
		catch (Exception ex)
		{
			Utility.logError("enableComponent", "LockManager", ex);
		}
	}
	
	/**
	 * Enable the lock activity
	 */
	public static void enableLockActivity(Context context, PackageManager pm)
	{
		enableLockActivityStarting(context, pm, true);
	}
	
	public static void enableLockActivityStarting(Context context, PackageManager pm, boolean doStart)
	{
		try
		{
			Utility.logVerbose("enableLockActivity", "LockManager");
			
			// Start the service
			if (doStart)
			{
				startKidsService(context);
			}
			
			// The service is started even when the home button is not locked; the component is
			// enabled only when it is.
			if (!Utility.isHomeButtonLocked(context))
			{
				return;
			}
			
			Class lockActivityClass = getLockActivityClass(context);			
			setComponentState(context, pm, lockActivityClass, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);				
		}
		catch(Exception ex)
		{
			Utility.logError("LockManager::enableLockActivity:", "LockManager", ex);
		}
	}
	
	public static void exitApp(Context context, PackageManager pm)
	{
		exitAppScheduleRestart(context, pm, true);
	}
	
	/**
	 * Exit the app
	 */
	public static void exitAppScheduleRestart(Context context, PackageManager pm, boolean scheduleRestart)
	{
		Utility.logVerbose("exitApp","LockManager");
		// Set first, so allowed is forced to true before any teardown step runs.
		GlobalDataHolder.setExiting(true);
		try
		{
			deactivateLock(context);
			
			Utility.setAutoStartFlag(context, false);
			Utility.logVerbose("Auto Start Set to False", "LockManager");
			// The alarm is cancelled only when alarms are enabled and a restart was asked for, as
			// exitApp asks.
			if (Utility.isAlarmEnabled(context) && scheduleRestart)
				new Alarm().cancelAlarm(context);
			PreferenceWatcher.getInstance().stopWatching(context);
		}
		catch(Exception ex)
		{
			Utility.logError("exitApp", "LockManager", ex);
		}
		try
		{
			LockManager.stopKidsService(context);
			// Drops the singleton, so the next getInstance creates a new holder and DAO.
			GlobalDataHolder.release();
			LockManager.utility.resetFlags();
			Utility.restoreDeviceStates(context);
		}
		catch(Exception ex)
		{
			Utility.logError("exitApp2", "LockManager", ex);
		}
		Utility.logVerbose("exitApp:Done", "LockManager");
	}
	
	protected static ResolveInfo getDefaultHomeResolveInfo(Context context)
	{
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		
		try
		{
			Intent actualDefaultLauncher = new Intent(Intent.ACTION_MAIN);
			actualDefaultLauncher.addCategory(Intent.CATEGORY_HOME);
			// Adding CATEGORY_DEFAULT and passing MATCH_DEFAULT_ONLY restricts resolution to
			// activities that accept default home intents.
			actualDefaultLauncher.addCategory(Intent.CATEGORY_DEFAULT);
			return packageManager.resolveActivity(actualDefaultLauncher, PackageManager.MATCH_DEFAULT_ONLY);
		}
		catch (Exception ex)
		{
			Utility.logError("getDefaultHomeResolveInfo", "LockManager", ex);
		}
		return null;
	}
	
	/**
	 * Chosen on every call from the current grown-up mode setting; no choice is cached.
	 */
	private static LaunchHandler selectStrategy(Context context) {
		if (Utility.isGrownUpModeEnabled(context)) {
			return grownUpLockStrategy;
		}
		return homeLockStrategy;
	}
	
	public static String getHomeLauncherClassName(Context context)
	{
		try
		{
			// A null result from getDefaultHomeResolveInfo ends in the catch, so this returns
			// null.
			return getDefaultHomeResolveInfo(context).activityInfo.name;
		}
		catch(Exception ex)
		{
			Utility.logError("getHomeLauncherClassName", "LockManager", ex);
			return null;
		}
	}
	
	public static Class getLockActivityClass(Context context) {
		return selectStrategy(context).getTargetClass(context);
		
	}
	
	public static boolean isHomeButtonLocked(Context context) {
		try
		{
			context.getApplicationContext();
			// Asks RoleManager whether this app holds the home role. Any exception, such as
			// RoleManager being missing below SDK 29, yields false.
			RoleManager rm = context.getSystemService(RoleManager.class);
			return rm.isRoleHeld(RoleManager.ROLE_HOME);
		}
		catch (Exception ex)
		{
			Utility.logVerbose("Error determining home button locked", "LockManager");
		}
		return false;
	}
	
	/**
	 * Return true if lock activity is enabled
	 */
	public static boolean isLockActivityEnabled(Context context)
	{
		try
		{			
			PackageManager packageManager = context.getPackageManager();
			int state = packageManager.getComponentEnabledSetting(new ComponentName(context, getLockActivityClass(context)));
			
			// The DEFAULT and DISABLED states count as disabled. Any other state, or an
			// exception, reports true.
			if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
					|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
				return false;			
		}
		catch(Exception ex)
		{
			Utility.logError("isLockActivityEnabled", "LockManager", ex);
		}
		return true;
	}
	
	public static void prepareLock(Context context) {
        // Runs the selected strategy's launch step; the grown-up strategy does nothing there.
        selectStrategy(context).launch(context);
	}
	
	public static void activateLock(Context context) {
        // Runs the selected strategy's stop step; with the grown-up strategy that disables the
        // lock activity.
        selectStrategy(context).stop(context);
	}
	
	public static void deactivateLock(Context context) {
        // Runs the selected strategy's prepare step, which the grown-up strategy leaves empty;
        // exitAppScheduleRestart calls this first.
        selectStrategy(context).prepare(context);
	}

    public static boolean requestHomeRole(Activity activity) {
        RoleManager rMgr = activity.getSystemService(RoleManager.class);

        // Returns false without prompting when there is no RoleManager or the home role is not
        // offered on this device.
        if ((rMgr != null) && rMgr.isRoleAvailable(RoleManager.ROLE_HOME)) {

            Intent roleRequestIntent = rMgr.createRequestRoleIntent(
                    RoleManager.ROLE_HOME);
            // 1111 is the request code the activity receives in onActivityResult. The true
            // returned below means the request was launched, not that the role was granted.
            activity.startActivityForResult(roleRequestIntent, 1111);

            Utility.logVerbose("RoleManager started", "LockManager");
            return true;

        }

        Utility.logVerbose("Enable lock, Rolemanager role not available or failed", "LockManager");

        return false;
    }

    public static boolean isLockEnabled(Context context) {
        return selectStrategy(context).isEnabled(context);
    }
	
	/**
	 * Simulate a home button press
	 */
	public static void simulateHomeButtonPress(Context context)
	{
		try
		{
			Utility.logVerbose("simulateHomeButtonPress", "LockManager");
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
			// activity.
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			context.startActivity(startMain);
			System.gc();
		}
		catch(Exception ex)
		{
			Utility.logError("LockManager::enableLockActivity:", "LockManager", ex);
			// If the home intent cannot be started, the lock activity is disabled as a fallback.
			disableLockActivity(context, context.getPackageManager());
		}
	}

	protected static void startKidsService(Context context) {
		try
		{
			Utility.logVerbose("Call to startKidsService", "LockManager");
			// setPackage ties the explicit service intent to this app's own package.
			Intent intent = new Intent(context, ZentaZaService.class).setPackage(context.getPackageName());
			context.startService(intent);
			Utility.logVerbose("End of Call to startKidsService", "LockManager");
		}
		catch (Exception ex)
		{
			// Start failures are printed and not rethrown, so enableLockActivityStarting goes on
			// to the component step.
			ex.printStackTrace();
		}
	}

	protected static void stopKidsService(Context context) {
		// The service is told to stop through requestStop before stopService is sent.
		ZentaZaService.requestStop();
		Intent intent = new Intent(context, ZentaZaService.class).setPackage(context.getPackageName());
		context.stopService(intent);
	}
}
