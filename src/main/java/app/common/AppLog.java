/*
 * Static helpers that store the app's settings in SharedPreferences, register the device for
 * Firebase Cloud Messaging, and forward logging, state and config calls to the KP integration held
 * by IntegrationsHolder. Only the registration id lives in a private file named after this class;
 * every other key here goes to the default preferences. Registration is asynchronous:
 * registerFcmId fetches a token, saveRegistrationId stores it along with the app version, and
 * GcmRegisterTask sends it on. getRegistrationId restarts that path when the id is missing or the
 * version check differs. Message receipts reach the server through MessageReceiptTask or
 * MessageStatusTask, both of which run on background threads.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.KpIntegration;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.simple.JSONObject;

import app.mdm.remote.RemoteMessage2;

/**
 *
 * Contains Utility methods
 */

public class AppLog {

    /**
     * Build.MODEL is read once, when the class loads; getDeviceName falls back to it when no name
     * has been stored.
     */
    private static final String deviceModel = android.os.Build.MODEL;

    /**
     * Writes the installed versionCode to "appVersion" in the default preferences when it differs
     * from what getDeviceId returns, and also to "orgAppVersion" when that value is empty. It
     * returns true only when it wrote. For versionCode 42 and a returned value of "", both keys
     * become "42" and the result is true. Any exception is logged and gives false.
     */
    protected static boolean updateStoredAppVersion(Context context) {
        boolean fUpgraded = false;
        try {
            String storedInfo = getDeviceId(context);
            PackageInfo pkgInfo = null;
            try {
                pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) { }
            // A package that can't be found leaves pkgInfo null, so the current version compares
            // as "" instead of throwing.
            String currentInfo =  (pkgInfo != null) ? pkgInfo.versionCode + "" : "";

            if (!storedInfo.equals(currentInfo)) {
                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
                ed.putString("appVersion", currentInfo);
                if (storedInfo.equals("")) //Updated for the first time
                    ed.putString("orgAppVersion", currentInfo);
                // commit writes synchronously, so a caller that reads these keys right afterwards
                // sees the new values.
                ed.commit();
                fUpgraded = true;
            }
        }
        catch(Exception e) {
            AppLog.logError("setCurrentAppVersion:", "Utility", e);
        }
        return fUpgraded;
    }

    /**
     * The token fetch is asynchronous, so this method returns at once. The success listener later
     * logs the token, stores it through saveRegistrationId and hands it to GcmRegisterTask. A
     * failed fetch reaches the failure listener, and an exception while setting up the request
     * reaches the outer catch; both only log.
     */
    public static void registerFcmId(Context context) {
        try {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String s) {
                            AppLog.logDebug("Device registered, registration ID ::" + s, "Utility");
                            saveRegistrationId(context, s);
                            new GcmRegisterTask(context).execute(s);
                        }
                    }
                    )
                    .addOnFailureListener
                            (
                                    e -> {
                                        e.printStackTrace();
                                        logError("registerFCMID:failed", "Utility", e);
                                    });
        }
        catch(Exception e) {
            e.printStackTrace();
            logError("registerInBackground:error", "Utility", e);
        }
    }

    public static void recordLog(String log, String summary) {
        getService().sendCommand(log, summary);
    }

    /**
     * With readVersion false this only reads the stored id, giving "" if none exists. With
     * readVersion true it returns "" and starts a new registration when the id is empty. It does
     * the same when getDeviceId differs, ignoring case, from getPackageVersion, after first
     * refreshing the stored version. The new id arrives later through registerFcmId's listener, so
     * callers must treat "" as not yet available.
     */
    public static String getRegistrationId(Context context, boolean readVersion) {
        SharedPreferences prefs =getPrefs(context);
        String registrationId = prefs.getString("YOUR_API_KEY", "");
        if (readVersion) {
            if (registrationId.isEmpty()) {
                registerFcmId(context);
                Log.i("Utility", "Registration not found.");
                return "";

            }
            // If the app was updated, the stored registration ID may no longer
            // work, so register again.
            String orgInfo = getDeviceId(context);
            String currentInfo = getPackageVersion(context);
            if (!orgInfo.equalsIgnoreCase(currentInfo)) {
                updateStoredAppVersion(context);
                registerFcmId(context);
                Log.i("Utility", "App version changed.");
                return "";
            }
        }
        return registrationId;
    }

    /**
     * Uses the same versionCode lookup as updateStoredAppVersion and returns "" when the package
     * info can't be read.
     */
    public static String getPackageVersion(Context context) {
        String currentInfo = "";
        try {
            PackageInfo pkgInfo = null;
            try {
                pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {

            }
            currentInfo =  (pkgInfo != null) ? pkgInfo.versionCode + "" : "";
        } catch (Exception e) {
            AppLog.logError("getCurrentAppVersionFromPkg:", "Utility", e);
        }
        return currentInfo;
    }

    /**
     * The result is whatever label the KP integration gives for this context; nothing here is read
     * from preferences.
     */
    public static String getDeviceId(Context context) {
        KpIntegration kp = (KpIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP);
        String deviceName = kp.getLabel(context);

        return deviceName;
    }

    public static void setDeviceName(Context context, String label) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("device_name", label);

            editor.commit();
        } catch (Exception e) {
            AppLog.logError("setDeviceId:", "Utility", e);
        }
    }

    public static void setServiceEnabled(Context context, boolean enabled) {
        getService().setLocked(context, enabled);
    }

    /**
     * Opens a private preferences file whose name is this class's simple name, used here only for
     * the registration id. Renaming the class would point getRegistrationId and saveRegistrationId
     * at a new, empty file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(
                AppLog.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public static void sendToServer(String log, Context context) {
        getService().launchPackage(log, context);
    }

    /**
     * Both the wizard flag and the integration's support check must be true; isWizardShown is read
     * first and short-circuits the second check.
     */
    public static boolean isRemoteControlReady(Context context) {
        return isWizardShown(context) && isServiceEnabled(context);
    }

    /**
     * Needs the stored "enableRemoteCritialActions" flag, which defaults to false, and the
     * integration's readiness. When the flag is off, the integration is never consulted.
     */
    public static boolean isCriticalActionsEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("enableRemoteCritialActions", false)
                && getService().isReady(context);
    }

    /**
     * A new SimpleDateFormat is created per call, so callers on different threads don't share one
     * formatter. The output is local time in a 19-character yyyy-MM-dd HH:mm:ss form, using the
     * default locale.
     */
    private static String currentTimestamp() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(cal.getTime());
    }

    public static String getServiceDeviceId(Context context) {
        return getService().getMessage(context);
    }

    public static void writeLog(String tag, String message) {
        getService().sendCommand(tag, message);
    }

    public static String getServiceString(Context context) {
        return getService().getVersion(context);
    }

    public static String getServiceToken(Context context) {
        return getService().getSummary(context);
    }

    public static boolean hasLicense(Context context) {
        return AppLog.hasValidLicenseStored(context);
    }

    /**
     * Returns the app's own stored choice, false when unset or when the read fails; it does not
     * ask the system.
     */
    public static boolean getIgnoreBatteryPref(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getBoolean("ignoreBatteryOptimization", false);

        } catch (Exception e) {
            AppLog.logError("isIgnoreBatteryOptimizationEnabled:", "Utility", e);
        }
        return false;
    }

    /**
     * Logs locally first, then sends an ERROR receipt carrying ex's message for messageId. A null
     * ex makes ex.getMessage() throw; the catch logs that, and no receipt is sent. sendReceipt
     * also skips a null or empty messageId.
     */
    public static void logErrorToServer(String errorTitle, String message, Throwable ex, String messageId, Context context) {
        try {
            AppLog.logError(errorTitle, message, ex);
            AppLog.sendReceipt(context, messageId, "ERROR", ex.getMessage());

        } catch (Exception exx) {
            AppLog.logError("logErrorMsg", "Utility", exx);
        }
    }

    public static void setSendGridApiKey(Context context, String key) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("keySendGridApiKey", key);
            editor.commit();

        } catch (Exception e) {
            AppLog.logError("setSendGridAPIKey:", "Utility", e);
        }
    }

    public static void setShowWizard(Context context, boolean showWizard) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("key_show_wizard_2", showWizard);
            editor.commit();
        } catch (Exception e) {
            AppLog.logError("setDeviceId:", "Utility", e);
        }
    }

    public static void applyRemoteSettings(JSONObject object, Context context) {
        getService().applyConfig(object, context);
    }

    public static String getServiceAuthToken(Context context) {
        return getService().getSummary(context);
    }

    public static int getServiceInt(Context context) {
        return getService().getPriority(context);
    }

    public static boolean isNotSupported(Context context) {
        return false;
    }

    public static boolean isRestrictedDevice(Context context) {
        return false;
    }

    public static int getServiceLevel(Context context) {
        return getService().getCount(context);
    }

    public static int getServiceMode(Context context) {
        return getService().getLevel(context);
    }

    public static boolean isServiceEnabled(Context context) {
        return getService().isSupported(context);
    }

    /**
     * Returns null, not "", when no type has been stored or the read fails, so callers must check
     * for null.
     */
    public static String getCloudMessagingType(Context context) {
        String cloudMessagingType = null;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            cloudMessagingType = prefs.getString("cloudMessagingType", null);
        } catch (Exception e) {
            AppLog.logError("getCloudMessaagingType:", "Utility", e);
        }
        return cloudMessagingType;
    }

    /**
     * Sends a status receipt through MessageReceiptTask on a background thread, and does nothing
     * for a null or empty messageId. The task's doInBackground does not read the three execute
     * arguments.
     */
    public static void sendReceipt(Context context, String messageId, String status, String payload) {
        try {
            if (messageId != null && !messageId.isEmpty()) {
                RemoteMessage2 data = new RemoteMessage2();
                data.setMessageId(messageId);
                data.setStatus(status);
                data.setPayload(payload);

                MessageReceiptTask apiCallTask = new MessageReceiptTask(context, data);
                apiCallTask.execute(0, 0, 0);
            }

        } catch (Exception exx) {
            AppLog.logError("updateReceiptToServer", "Utility", exx);
        }
    }

    public static String getUserId(Context context) {
        return getService().getVersion(context);
    }

    /**
     * Asks the system's PowerManager directly, unlike getIgnoreBatteryPref, which returns the
     * stored preference; the two answers can differ.
     */
    public static boolean isBatteryOptimizationIgnored(Context context) {
        String packageName = context.getPackageName();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm.isIgnoringBatteryOptimizations(packageName))
        {
            return true;
        }
        else {
            return false;
        }
    }

    public static void setIgnoreBatteryOptimization(Context context, boolean ignoreBatteryOptimization) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("ignoreBatteryOptimization", ignoreBatteryOptimization);
            editor.commit();
        } catch (Exception e) {
            AppLog.logError("setIgnoreBatteryOptimizationEnabled:", "Utility", e);
        }
    }

    /**
     * Looks up the KP integration in IntegrationsHolder on every call instead of keeping a
     * reference, so each delegating method here uses whatever integration is registered at that
     * moment.
     */
    public static KpIntegration getService() {
        KpIntegration kp = (KpIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP);
        return kp;
    }

    /**
     * Returns false when unset or when the read fails. Both receipt tasks use this flag to go
     * ahead without a user id.
     */
    public static boolean isAutoRegistered(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getBoolean("autoRegistered", false);
        } catch (Exception e) {
            logError("isAutoRegistered:", "Utility", e);
            return false;
        }
    }

    public static boolean isDeviceTrackingEnabled(Context context) {
        return false;
    }

    public static void logDebug(String message, String tag) {
    }

    /**
     * Goes through logAndReport with report set to false, so nothing is sent to the server.
     */
    public static void logInfo(String s, String tag, Context context) {
        AppLog.logAndReport(s, tag, context, false);
    }

    /**
     * Dumps every row of the cursor into one string through DatabaseUtils; any exception while
     * dumping is swallowed.
     */
    public static void logCursor(Cursor query) {
        try {
            AppLog.logDebug(DatabaseUtils.dumpCursorToString(query), "CURSOR_DATA");
        } catch (Exception exx) {
        }
    }

    /**
     * Writes "<timestamp>: <tag>: <message>" through writeLog; for example, tag "Sync" and message
     * "done" give "<timestamp>: Sync: done". With report true it also sends a receipt whose
     * message id is AppSession's current tag and whose status is the message text, with no
     * payload. sendReceipt drops that receipt when the tag is null or empty.
     */
    public static void logAndReport(String sb, String simpleName, Context context, boolean report) {
        AppLog.writeLog(simpleName, AppLog.currentTimestamp() + ": " + simpleName + ": " + sb);
        if (report) {
            AppLog.sendReceipt(context, AppSession.getCurrentTag(), sb, null);
        }
    }

    /**
     * Reads the flag that setHasValidLicense writes, giving false when unset or on error. The
     * inner try stops a failure in the logger itself from escaping this method.
     */
    public static boolean hasValidLicenseStored(Context context) {
        boolean licenseStatus = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            licenseStatus = prefs.getBoolean("kprc_has_valid_license", false);

        } catch (Exception e) {
            try {
                AppLog.logError("hasValidLicense:", "Utility", e);
            } catch (Exception fe) {

            }
        }

        return licenseStatus;
    }

    /**
     * Every error path in this class ends here, passing the arguments unchanged to the KP
     * integration's own logError.
     */
    public static void logError(String sb, String string, Throwable e) {
        ((KpIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP)).logError(sb, string, e);
    }

    /**
     * Builds the config object from four getters. If a getter throws, the keys after it are
     * skipped and the partly filled object is still returned.
     */
    public static JSONObject getConfigJson(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("reportingEnabled", isReportingEnabled(context));
            jsonObject.put("criticalActionsEnabled", isCriticalActionsEnabled(context));
            jsonObject.put("deviceTrackingEnabled", isDeviceTrackingEnabled(context));
            jsonObject.put("ignoreBatteryOptimization", getIgnoreBatteryPref(context));
        } catch (Exception e) {
            AppLog.logError("getKPRCConfig:", "Utility", e);
        }
        return jsonObject;
    }

    /**
     * Uses the same "key_show_wizard_2" key as setShowWizard, and stays false until that method
     * stores true.
     */
    public static boolean isWizardShown(Context context) {
        boolean showWizard = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            showWizard = prefs.getBoolean("key_show_wizard_2", false);
        } catch (Exception e) {
            AppLog.logError("getSource:", "Utility", e);
        }
        return showWizard;
    }

    /**
     * -1 means no step was ever stored or the read failed.
     */
    public static int getLastOnboardingStep(Context context) {
        int lastOne = -1;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
           lastOne = prefs.getInt("lastOnboardingWizard", -1);
        } catch (Exception e) {
            AppLog.logError("getLastOnboardingStep:", "Utility", e);
        }
        return lastOne;
    }

    public static void setLastOnboardingStep(Context context, int resId) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("lastOnboardingWizard", resId);
            editor.commit();

        } catch (Exception e) {
            AppLog.logError("setLastOnboardingStep:", "Utility", e);
        }
    }

    public static int getServiceVersion(Context context) {
        return getService().getStatus(context);
    }

    /**
     * Returns the name stored by setDeviceName, or the device model when none was stored or the
     * read fails.
     */
    public static String getDeviceName(Context context) {
        String deviceName = deviceModel;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            deviceName = prefs.getString("device_name", deviceModel);

        } catch (Exception e) {
            AppLog.logError("getSource:", "Utility", e);
        }
        return deviceName;
    }

    public static boolean isReportingEnabled(Context context) {
        return ((KpIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP)).isEnabled(context);
    }

    /**
     * apply() writes to disk asynchronously, unlike the commit() used by the other setters here. A
     * read made right afterwards still sees the new value in memory.
     */
    public static void setHasValidLicense(Context context, boolean isLicenseValid) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("kprc_has_valid_license", isLicenseValid);
            editor.apply();
        } catch (Exception e) {
            AppLog.logError("setHasValidLicense:", "Utility", e);
        }
    }

    /**
     * Puts regId in the private file, refreshes the stored app version in the default preferences,
     * and only then commits. The two writes go to different files and are not atomic together.
     */
    public static void saveRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("YOUR_API_KEY", regId);
        AppLog.updateStoredAppVersion(context);
        editor.commit();
    }

    /**
     * Works like sendReceipt but runs MessageStatusTask, which posts the status to the
     * updateMessageStatus endpoint and can clear the stored receipt on success.
     */
    public static void sendReceiptToServer(Context context, String messageId, String status, String payload) {
        try {
            if (messageId != null && !messageId.isEmpty()) {
                RemoteMessage2 data = new RemoteMessage2();
                data.setMessageId(messageId);
                data.setStatus(status);
                data.setPayload(payload);

                MessageStatusTask apiCallTask = new MessageStatusTask(context, data);
                apiCallTask.execute(0, 0, 0);
            }

        } catch (Exception exx) {
            AppLog.logError("updateReceiptToServer", "Utility", exx);
        }
    }

    public static void startReportingService(Context context) {
        getService().initialize(context);
    }

    public static void refreshRemoteState(Context context) {
        getService().clear(context);
    }

    public static void setCriticalEnabled(Context context, boolean enabled) {
        getService().updateState(context, enabled);
    }

    // ---- remote ----

    /**
     * 1 when this app is an active device administrator (the KP integration's admin receiver),
     * else 0.
     */
    public static int getAdminState(Context context) {
        // Returns 0 when the DevicePolicyManager service is missing, instead of throwing.
        android.app.admin.DevicePolicyManager dpm = (android.app.admin.DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isAdminActive(getService().getLauncherComponent()) ? 1 : 0;
    }

    /**
     * Whether the device's apps, categories, users and timers go with the config upload.
     */
    public static boolean isConfigSyncEnabled(Context context) {
        // Defaults to true, so syncing stays on until the preference is stored as false; the other
        // flags here default to false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("configSyncEnabled", true);
    }

    public static boolean isSharedDevice(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isSharedDevice", false);
    }

    public static String getDeviceUserAgeRange(Context context) {
        // Returns "" when no age range has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("deviceUserAgeRange", "");
    }

    public static boolean isGpsEnabled(Context context) {
        android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Returns false when there is no location service. Only the GPS provider is checked, not
        // network location.
        return lm != null && lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    public static boolean hasLocationAccess(Context context) {
        // Either fine or coarse location permission counts as access.
        return context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
