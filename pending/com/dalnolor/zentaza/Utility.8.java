package com.dalnolor.zentaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;
import com.dalnolor.zentaza.wallpaper.KPWallpaperCategory;
import com.dalnolor.zentaza.wallpaper.Wallpaper;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utility {

    public enum PrivacySettings {
        crashReporting("crashReporting"),
        analytics("analytics");

        final String type;

        PrivacySettings(String mode) {
            type = mode;
        }
    };

    public static int homeLockMode=1;
    public static String filesPath="/data/data/com.dalnolor.zentaza/files";
    private static Context appContext=null;
    private static boolean airplaneModeHandled=false;

    private static boolean blocked=false;

    public static String supportEmail="support@company.example";

    private static boolean cachedFlag=false;
    private static boolean cachedFlag2=false;
    private static boolean hasCachedFlag=false;
    private static long cachedLong=-1;
    private static long lockSetTime=-1;
    private static String emptyJson="{}";
    private static boolean reportingEnabled=true;

    protected static String facebookUrl="http://m.facebook.com/profile.php?id=100000000000000";
    private static String authToken;

    private boolean airplaneChanged=false;

    boolean airplaneModeOn=false;
    public static void setGrownUpModeEnabled(Context ctx,boolean value){
        try{

            // Only a real change undoes the home lock and disables the launcher component. A
            // failure there is logged and the flag is still written.
            if(isGrownUpModeEnabled(ctx)!=value){
                try{
                    unlockHomeButton(ctx);
                    AppRegistrationHelper.disableLauncherComponent(ctx,ctx.getPackageManager());
                }catch(Exception e){
                    logError("Error occured while reverting homebutton lock","Utility",e);
                }
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(ctx);
                SharedPreferences.Editor spe=sp.edit();
                spe.putBoolean("keyGrownUpModeEnabled",value);
                // commit writes synchronously, so the new value is on disk when this returns.
                spe.commit();
            }
        }catch(Exception e){
            Utility.logError("setGrownUpModeEnabled:","Utility", e);
        }
    }

    public static void initFilesPath(Context ctx){
        // Replaces the hard-coded default path with the real files directory. Call this before
        // filesPath is used.
        filesPath=ctx.getFilesDir().getAbsolutePath();
    }

    public static void setImmersiveFlag(boolean value){
        cachedFlag=value;
    }

    // For paid licenses (isPaid other than "0") the end date lies ten years after the given date.
    public static int daysRemaining(String isPaid,String expiryDate){
        // This formatter has no explicit locale or zone, so it parses in the device default time
        // zone.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Calendar cTrial=Calendar.getInstance();
        Calendar today=Calendar.getInstance();
        try{
            long daysLeft=0;
            if(isPaid.equalsIgnoreCase("0")) {
                cTrial.setTime(formatter.parse(expiryDate));
                daysLeft=cTrial.getTimeInMillis()-Calendar.getInstance().getTimeInMillis();
            }
            else{
                cTrial.setTime(formatter.parse(expiryDate));
                cTrial.add(Calendar.YEAR,10);
                daysLeft=cTrial.getTimeInMillis()-today.getTimeInMillis();
            }
            // Integer division truncates toward zero. 36 hours left is 129,600,000 / 86,400,000 =
            // 1 day, and 12 hours past expiry also gives 0. Further past expiry the result is
            // negative.
            int days= (int) (daysLeft/(1000*60*60*24));
            return days;
        }catch(Exception pe){
            pe.printStackTrace();
        }
        return 0;
    }
    public static boolean getFirstTimeSetting(Context ctx){
        try{
            SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(ctx);
            // A never-written flag means first run. A read failure reports false instead.
            boolean firstTime = sp.getBoolean("firstTimeValue", true);
            return firstTime;
        }catch(Exception e){
            Utility.logError("getChildLockSetting:", "Utility", e);
        }
        return false;
    }

    public static String getPin(Context ctx){
        try{
            storage.PreferenceStore sp=new storage.PreferenceStore(ctx);
            // Falls back to the built-in default when no PIN is stored. An empty string is
            // returned only when reading fails.
            String pin = sp.getString("pinValue", "4321");
            return pin;
        }catch(Exception e){
            Utility.logError("getPin:", "Utility", e);
        }
        return "";
    }

    public static boolean hasRateEvent(Context ctx, int eventId){

        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            // saveRateEventMode stores the event id itself as the value, so an event id of 0
            // always reads back as absent here.
            int value=sp.getInt("rate_event."+ eventId, 0);
            if(value==0){
                return false;
            }else{
                return true;
            }
        }catch(Exception e){
            logError("getRateEventCounter:","Utility",e);
        }
        // If reading fails, the event counts as already recorded.
        return true;
    }

    public static boolean isOnboardingV3Enabled(Context ctx){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            return sp.getBoolean("keyOnboardingV3Enabled",true);
        }catch(Exception e){
            logError("isOnboardingV3Enabled:","Utility",e);
        }
        return true;
    }

    public static void saveRateEventMode(Context ctx, int eventId){

        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor spe=sp.edit();
            // The stored value is the id itself; hasRateEvent only checks that it is non-zero.
            spe.putInt("rate_event."+ eventId, eventId);
            spe.apply();
        }catch(Exception e){
            logError("saveRateEventMode:","Utility",e);
        }
    }

    public static void setHasRatedWithGooglePlay(Context ctx, boolean value) {

        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            String campaign = getRateWithGooglePlayCampaign(ctx);
            SharedPreferences.Editor spe = sp.edit();
            // The key carries the current campaign, so each campaign keeps its own rated flag.
            spe.putBoolean("keyHasRatedWithGooglePlay"+campaign, value);
            spe.commit();
        } catch (Exception e) {
            logError("setHasRatedWithGooglePlay:", "Utility", e);
        }
    }

    public static void setLoginExpired(Context ctx, boolean value) {
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor spe=sp.edit();
            String key = "firebase_login_expired";
            spe.putBoolean(key, value);
            spe.apply();
        }catch(Exception e){
            logError("setLoginExpired:","Utility",e);
        }
    }

    public static void setToken(Context ctx, String value) {

        try {
            // The in-memory token is set before persisting, so it stays set even if the store
            // write fails.
            authToken=value;
            storage.PreferenceStore sp = new storage.PreferenceStore(ctx);
            String key = "qwe12431ewq";
            sp.putString(key, value);
        } catch (Exception e) {
            logError("setToken:", "Utility", e);
        }
    }

    public static boolean checkAppUsagePermission(Context ctx){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            return sp.getBoolean("checkAppUsageAccessPermission",true);
        }catch(Exception e){
            logError("checkAppUsagePermission:","Utility",e);
        }
        return true;
    }

    public static int getFontSize(Context ctx){

        // The resource default is read outside the try, so a missing resource throws to the
        // caller. Only the preference read is guarded.
        int fontSize = ctx.getResources().getInteger(R.integer.settings_default_app_name_size_i);
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            fontSize = sp.getInt("app_name_size", fontSize);
        } catch (Exception e) {
            logError("getFontSize:", "Utility", e);
        }

        return fontSize;
    }

    public static int getPinFailedCounter(Context ctx){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            int pinFailedCounter=sp.getInt("pinFailed",0);
            return pinFailedCounter;
        }catch(Exception e){
            logError("setPinFailedCounter:","Utility",e);
        }
        return 0;
    }

    public static boolean hasUsageStatsAccess(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow("android:get_usage_stats",
                    android.os.Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
        }

        // If the app-ops lookup throws, access is assumed granted. MODE_DEFAULT and MODE_IGNORED
        // both count as not granted.
        return true;
    }

    public static boolean isInitialized() {
        return blocked;
    }

    protected static void resetLockTimers(Context ctx) {
        resetSessionTime();
        // Writes back the static cached values, which start at -1.
        setCachedLong(ctx,cachedLong);
        setLockTime(ctx,lockSetTime);
    }


    public static void lockHomeButton(Context ctx) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("homeButtonLocked", true);
            spe.apply();
        } catch (Exception e) {
            Utility.logError("unLockHomeButton:", "Utility", e);
        }
    }

    public static void setManageAppsPermissionVersion(Context ctx, String value) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor spe = sp.edit();
            spe.putString("keyOnboardingManageAppsVersion", value);
            spe.commit();
        } catch (Exception e) {
            logError("setManageAppsPermissionVersion:", "Utility", e);
        }
    }

    public static void setTrialExpiredUser(Context ctx, boolean value){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor spe=sp.edit();
            String key = "kp_trial_expired_users";
            spe.putBoolean(key, value);
            spe.apply();
        }catch(Exception e){
            logError("setTrialExpiredUser:","Utility",e);
        }
    }


    public static void rotateWallpaper(Context context){
        if(!isReminderDue(context))
            return;

        String cat = Utility.getWallpaperCategory(context);

        // No category or the default category means there is nothing to rotate.
        if(cat==null || cat.equals(features.FeatureReset.DEFAULT_CATEGORY_ID)) return;

        int id = getWallpaperId(context);
        // A negative id means no wallpaper has been chosen yet.
        if(id>=0){
            List<KPWallpaperCategory> catArr = features.FeatureReset.getCategories(context);
            if(catArr!=null){
                for(KPWallpaperCategory cat1 : catArr){
                    if(cat.equals(cat1.getId())){

                        List<Wallpaper> ws = cat1.getWallpapers();
                        int pos = -1;
                        for(int i=0;i<cat1.getWallpapers().size();i++){
                            if(ws.get(i).getId()==id){
                                pos = i;
                                break;
                            }
                        }
                        // If the current id is no longer in the category, the wallpaper is left
                        // unchanged.
                        if(pos!=-1){
                            // Advance to the next wallpaper and wrap at the end. With 5 wallpapers
                            // and the current one at index 4, pos becomes 5 and 5 % 5 selects
                            // index 0.
                            pos++;
                            Wallpaper w = ws.get(pos % ws.size());
                            setWallpaperUri(context, w.getImage());
                            setWallpaperId(context, w.getId());
                        }
                        // Stop after the first category with a matching id, whether or not it
                        // rotated.
                        break;
                    }
                }
            }

        }
    }

    public static boolean getForgetPasswordWithCompanyAccount(Context ctx) {
        boolean forgetWithKw =true;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            forgetWithKw = sp.getBoolean("forgetWithKw", true);
        } catch (Exception e) {
            logError("getForgetPasswordWithCompanyAccount:", "Utility", e);
        }
        return forgetWithKw;
    }

    public static String getPinHint(Context ctx){
        String pinHintStr="";
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            pinHintStr=sp.getString("pinHintValue","Initial Pin is 4321");
        }catch(Exception e){
            Utility.logError("getPinHint:","Utility",e);
        }
        return pinHintStr;
    }

    public static boolean hasUserSetTimer(Context ctx){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            String key = "permanentTimerLockStatus";
            // Any stored value counts as set, including false.
            return sp.contains(key);
        }catch(Exception e){
            logError("hasUserSetTimer:","Utility",e);
        }
        return false;
    }

    /**
     * Only NameNotFoundException means not installed. Any other failure falls through to true.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        try{
            context.getPackageManager().getApplicationInfo(packagename,PackageManager.GET_META_DATA);
            logVerbose(packagename + " exists","Utility");
        } catch (PackageManager.NameNotFoundException e) {
            logVerbose(packagename + "does not exists","Utility");
            return false;
        }catch(Exception e){
        }
        return true;
    }

    public static void setFDDEnabled(Context ctx, boolean value) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("fddEnabled", value);
            spe.commit();
        } catch (Exception e) {
            logError("seFDDEnabled:", "Utility", e);
        }
    }

    public static void requestIgnoreBatteryOptimization(final Activity activity, final Preference preference) {
        if (activity != null) {
            try {
                String packageName = activity.getPackageName();
                try {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    // The result comes back to the activity with request code 502.
                    activity.startActivityForResult(intent, 502);
                } catch (Exception e) {
                    // If the direct request cannot be launched, a dialog offers the general
                    // battery optimization settings instead.
                    Utility.logError("Error enabling battery optimization","Utility", e);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getResources().getString(R.string.ignore_battery_optimization));
                    builder.setMessage(activity.getResources().getString(R.string.enable_higher_reliability_fail));
                    builder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                Utility.logError("Error while starting ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS","Utility", e);
                            }
                        }
                    });
                    builder.setNegativeButton(activity.getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Every dismissal rechecks the exemption, and the checkbox is cleared
                            // if it is still not granted. A non-null preference must be a
                            // CheckBoxPreference.
                            if (!isBatteryOptimizationIgnored(activity)) {
                                if (preference != null) {
                                    ((CheckBoxPreference)(preference)).setChecked(false);
                                }
                            }
                        }
                    });
                    builder.create().show();
                }
            } catch (Exception er) {
                Utility.logError("setIgnoreBatteryOptimization Error ","Utility", er);
            }
        }
    }


    public static void setAlwaysAutoStartExplanationShown(Context ctx, boolean value){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor spe=sp.edit();
            String key = "manageAppsShown";
            spe.putBoolean(key, value);
            spe.apply();
        }catch(Exception e){
            logError("setAlwaysAutoStartExplainationShown:","Utility",e);
        }
    }

    public static void incrementUsageCounter(Context ctx) {
        try {
            int usageCounter = getUsageCounter(ctx);
            usageCounter++;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor spe = sp.edit();
            spe.putInt("usageCounter", usageCounter);
            spe.apply();
        } catch (Exception e) {
            logError("setUsageCounter:", "Utility", e);
        }
    }

    private static String sanitizeName(String name){
        if(name!=null){
            // Only ASCII letters and digits survive, e.g. "My App/1" becomes "MyApp1". An empty
            // name stays empty; only null gets the fallback.
            return name.replace("/","").replaceAll("[^A-Za-z0-9]","");
        }
        return "select_content";
    }


    public static String getFormattedDate(Context ctx){
        if(Utility.getLicenseEndDate(ctx)!=null&&!Utility.getLicenseEndDate(ctx).equalsIgnoreCase("")) {
            try {
                // Locale.US keeps month names in English on every device. A stored
                // "yyyy-MM-dd'T'HH:mm:ss" value is shown as full month name, two-digit day and
                // year.
                SimpleDateFormat sdfTrialMonth = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
                SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                Date licEnd = null;
                licEnd = date.parse(Utility.getLicenseEndDate(ctx));
                if (licEnd != null) {
                    return sdfTrialMonth.format(licEnd);
                }
            } catch (Exception e) {
            }
        }
        // Returned when no end date is stored or it fails to parse.
        return null;
    }

    public static String buildUtmParams(String source){
        if(source==null) source = "from_kp";
        // The separators are already percent-encoded (%3D is '=', %26 is '&'), so the whole string
        // can be embedded as a single parameter value. source is inserted as is, so it must need
        // no escaping of its own.
        return "utm_source%3Dkidsplace_app%26utm_medium%3Dandroid_app%26utm_term%3D"+source+"%26utm_campaign%3D"+source;
    }


    private static boolean isReminderDue(Context ctx){
        long setTime = Utility.getWallpaperSetTime(ctx);
        // An unset or zero set time is never due, so rotation waits until a wallpaper time is
        // saved.
        if(setTime<=0){
            return false;
        }

        long diff = System.currentTimeMillis()-setTime;
        // Frequencies 1 to 4 mean a minute, an hour, a day and a week. Any other value is never
        // due.
        switch (getWallpaperCycleFrequency(ctx)){
            case 1: return diff >= 60*1000;
            case 2: return diff >= 60*60*1000;
            case 3: return diff >= 24*60*60*1000;
            // 7*24*60*60*1000 = 604,800,000, which still fits in an int.
            case 4: return diff >= 7*24*60*60*1000;
        }
        return false;
    }
    public static boolean isPermissionResolved(Context ctx,String permType){
        try {
            SharedPreferences sp = getCriticalSettings(ctx);
            return sp.getBoolean(permType, false);
        }catch(Exception e){
            Utility.logError("isPermissionResolved:", "Utility", e);
        }
        return false;
    }
    public static boolean isUserChangeAllowed(Context context){
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            return sp.getBoolean("allowUserChange713", true);
        }catch(Exception e){
            Utility.logError("selectUserAllowed:", "Utility", e);
        }
        return true;
    }

    public static void setImmersiveMode(Context context,boolean enabled){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor spe=sp.edit();
            spe.putBoolean("immersive_mode",enabled);
            spe.apply();
        }catch(Exception e){
            logError("setAccessMode:","Utility",e);
        }
    }
    public static void setMarketingOptIn(Context context,boolean optin){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor spe=sp.edit();
            spe.putBoolean("marketingOptIn", optin);
            spe.apply();
        }catch(Exception e){
            logError("setMarketingOptIn:", "Utility", e);
        }
    }

    public static void setUserEmail(Context context,String email){
        try{
            storage.PreferenceStore sp=new storage.PreferenceStore(context);
            sp.putString("userEmail", email);
        }catch(Exception e){
            logError("setUserEmail:", "Utility", e);
        }
    }


    public void resetFlags(){
        airplaneChanged=false;
        // blocked is static, so clearing it here affects every caller of isInitialized, not only
        // this instance.
        blocked=false;
    }

    public void applyLockSettings(Context context){

        // From API 17 airplane mode lives in Settings.Global and ordinary apps cannot write it, so
        // the original state is only remembered on older levels.
        if(DeviceInfo.apiLevel<17){
            rememberAirplaneModeOriginal(context);
        }
        saveOrgWifiMode(context);
    }

    public void enableChildLock(Context ctx){
        try {
            AppRegistrationHelper.enableLauncherComponent(ctx, ctx.getPackageManager());
            try {

                // The launcher component is enabled first so this app can be offered as home. If
                // the current default home is already this app, or none can be resolved, nothing
                // is launched.
                String selfClassName = AppRegistrationHelper.getLauncherActivityClass(ctx).getName();
                String homeLauncherClass = AppRegistrationHelper.getDefaultHomeClassName(ctx);
                if (homeLauncherClass != null && !homeLauncherClass.equals(selfClassName)) {
                    Intent lockActivity = new Intent(ctx, LockEnableActivity.class);
                    // NEW_TASK is required because ctx may not be an Activity.
                    lockActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // A resolver activity as default means no home app is chosen yet, so the
                    // chooser is shown instead of passing a class name.
                    if (homeLauncherClass.contains("ResolverActivity")) {
                        AppRegistrationHelper.showHomeChooser(ctx);
                    } else {
                        Bundle b = new Bundle();
                        b.putString("HomeLauncherClass", homeLauncherClass);
                        lockActivity.putExtras(b);
                    }
                    ctx.startActivity(lockActivity);
                }
            } catch (Exception e) {
                logError("onResume", "Utility", e);
                // On failure the launcher component is disabled again so the app is not left as a
                // home candidate.
                AppRegistrationHelper.disableLauncherComponent(ctx, ctx.getPackageManager());
            }
        }catch (Exception er){
            logError("enableChildLock","Utility",er);
        }
    }
    public boolean isToddlerLockEnabled(Context context){
        try{
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            return sp.getBoolean("toddlerLockEnabled",false);
        }catch(Exception e){
            logError("isToddlerLockEnabled:", "Utility", e);
        }
        return false;
    }


    protected void onLockModeChanged(Context ctx, boolean fetchSettingsFromServer){

    }


    protected boolean saveCurrentAppVersion(Context ctx){

        try{
            String orgVersion=getCurrentAppVersion(ctx);
            String newVersion=getAppVersionCode(ctx);
            // True only when the stored version differs from the installed one. An empty stored
            // version marks the first run and also records orgAppVersion.
            if(!orgVersion.equals(newVersion)){
                SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
                SharedPreferences.Editor spe=sp.edit();
                spe.putString("appVersion",newVersion);
                if(orgVersion.equals("")){
                    spe.putString("orgAppVersion",newVersion);
                }
                spe.apply();
                return true;
            }

        }catch(Exception e){
            logError("setCurrentAppVersion:","Utility",e);
        }
        return false;
    }



    protected boolean getAutoStartFlag(Context ctx){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            return sp.getBoolean("autoStart",false);
        }catch(Exception e){
            logError("getAutoStartFlag:","Utility",e);
        }
        return false;
    }

    public boolean isGoogleMarketPlaceBlocked(Context context){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
            return sp.getBoolean("blockGoogleMarketPlace",true);
        }catch(Exception e){
            logError("isGoogleMarketPlaceBlocked:","Utility",e);
        }
        return true;
    }

    public boolean isLockEnabledSetting(Context context){
        return true;
    }


    public void updateAirplaneModeState(Context ctx){
        // A missing value reads as 0, i.e. airplane mode off. Only exactly 1 counts as on.
        airplaneModeOn=Settings.System.getInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,0)==1;

        // The stored setting is read once either way; its result is not used here.
        if((airplaneModeOn||!getStoredAirplaneModeSetting(ctx)||airplaneModeHandled)&&airplaneModeOn){
            getStoredAirplaneModeSetting(ctx);
        }
    }

    public void handleChildLockSettingChange(Context ctx) {
        try{
           if(isLockEnabledSetting(ctx)){
                Toast.makeText(ctx.getApplicationContext(), R.string.lockEnableMsg, Toast.LENGTH_SHORT).show();
                enableChildLock(ctx);
            }else{
                Toast.makeText(ctx.getApplicationContext(), R.string.lockDisableMsg,Toast.LENGTH_SHORT).show();
                disableLock(ctx);
            }
        }catch(Exception e){
            logError("handleChildLockSettingChange", "Utility", e);

        }
    }

    protected void setFirstTimeSetting(Context ctx, boolean value) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("firstTimeValue", value);
            // Every call also overwrites the install date with the current time.
            spe.putLong("installDateValue", System.currentTimeMillis());
            spe.apply();
        } catch (Exception e) {
            logError("setFirstTimeSetting:", "Utility", e);
        }
    }


    public void handleHomeBtnLockSettingChange(final Context ctx) {

        try{
            if(isHomeButtonLocked(ctx)){
                // Posted to the main looper so the handlers run on the main thread whatever thread
                // calls this.
                new Handler(Looper.getMainLooper()).post(() -> onHomeButtonLockEnabled(ctx));
            }else{
                new Handler(Looper.getMainLooper()).post(() -> onHomeButtonLockDisabled(ctx));
            }
        }catch(Exception e){
            logError("handleHomeBtnLockSettingChange ","Utility",e);
        }

    }

    public void applyInternetMode(Context ctx,boolean internetMode){
        refreshLockState(ctx);

        // refreshLockState always runs; the lock state is only updated while airplaneModeHandled
        // is false.
        if(!airplaneModeHandled){

            logVerbose("handleInternetMode:", "Utility");
            updateLockState(ctx, internetMode);
        }
    }

    public static boolean isSupported(Context ctx){
        return true;
    }
}
