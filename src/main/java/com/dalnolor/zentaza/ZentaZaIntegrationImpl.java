/*
 * Adapts the app to the shared KpIntegration interface by forwarding each call to Utility, the
 * launcher database, VPN filtering, package grants, remote task approval or premium upsell sheets.
 * Most methods use the Context passed in, but getToken, getLabel and the three component getters
 * read the context stored by setAppContext, so that setter must run first. The two list queries
 * open cursors on the database held by GlobalDataHolder and close them in a finally block. The
 * method names come from the interface, and what each method returns is set by the delegate it
 * calls, which the comments below note.
 */
package com.dalnolor.zentaza;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.KpIntegration;
import com.dalnolor.integrations.KpRcIntegration;
import com.dalnolor.integrations.NamedString;
import com.dalnolor.integrations.StringPair;
import com.dalnolor.zentaza.activities.AccountSetupActivity;
import com.dalnolor.zentaza.activities.LoginActivity;
import com.dalnolor.zentaza.activities.RemoteLockIntentService;
import com.dalnolor.zentaza.activities.launcher.LauncherActivity;
import com.dalnolor.zentaza.admin.KPDeviceAdminReceiver;
import com.dalnolor.zentaza.inapp.PremiumBottomSheetDialog;
import com.dalnolor.zentaza.tasks.data.RemoteApprovalResult;
import com.dalnolor.zentaza.tasks.data.TaskApprovalKt;

import permissions.PackageGrants;
import vpn.VpnFilterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

public class ZentaZaIntegrationImpl implements KpIntegration {

    /**
     * This field is set only through setAppContext and stays null until then.
     */
    private Context appContext;

    @Override
    public void initialize(Context context) {
        // Starts the reporting service, which clear later stops.
        Utility.startReportingService(context);
    }

    @Override
    public void sendCommand(String tag, String command) {
        // Passes the tag and the command to Utility.logError as its two arguments.
        Utility.logError(tag, command);
    }

    /**
     * Always returns false. Disabling marks the device remote-locked and queues the lock through
     * RemoteLockIntentService with lock_zentaza set, while enabling sends the unlock broadcast and
     * ignores any failure.
     */
    @Override
    public boolean updateState(Context context, boolean isDisabled) {
        if (isDisabled) {
            Utility.setRemoteLocked(context, true);
            Intent settingsIntent = new Intent();
            settingsIntent.putExtra("lock_zentaza", true);
            RemoteLockIntentService.enqueueUnlock(context, settingsIntent);
        } else {
            try {
                Intent cancelIntent = new Intent("com.dalnolor.zentaza.admin.UNLOCK_ACTION");
                // Restricting the broadcast to this app's own package keeps other apps from
                // receiving it.
                cancelIntent.setPackage(context.getPackageName());
                context.getApplicationContext().sendBroadcast(cancelIntent);
            } catch (Exception e) {
                //ignore
            }
        }
        return false;
    }

    @Override
    public boolean canRun(Context context) {
        // Returns true only if remote control is enabled, the KPRC integration is registered and
        // that integration reports the device as blocked. The checks run in that order and stop at
        // the first false one.
        KpRcIntegration kpRcIntegration = (KpRcIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
        return Utility.isRemoteControlEnabled(context) && kpRcIntegration != null && kpRcIntegration.isBlocked(context);
    }

    @Override
    public void setFeatureEnabled(Context context, String appName, boolean enabled) {
        // The enabled flag is passed unchanged as the blocked value for that app's VPN filter.
        VpnFilterManager.setAppVpnBlocked(context, appName, enabled);
    }

    /**
     * refresh, stop and syncSettings each start an activity from the given context: account setup,
     * contact and PIN change respectively.
     */
    @Override
    public void refresh(Context context) {
        context.startActivity(new Intent(context, AccountSetupActivity.class));
    }

    @Override
    public void stop(Context context) {
        context.startActivity(new Intent(context, ContactActivity.class));
    }

    @Override
    public void syncSettings(Context context) {
        context.startActivity(new Intent(context, ChangePinActivity.class));
    }

    @Override
    public String getToken(Context context) {
        // Returns the current app version, read through the stored context and not through the
        // argument.
        return Utility.getCurrentAppVersion(appContext);
    }

    @Override
    public boolean isReady(Context context) {
        return Utility.isPremium(context);
    }

    @Override
    public int getStatus(Context context) {
        return Utility.getZentaZaStatus();
    }

    @Override
    public String getMessage(Context context) {
        // Returns the device id from the given context, while getLabel returns the same id from
        // the stored context.
        return Utility.getDeviceId(context);
    }

    @Override
    public void applyState(Context context, boolean enabled) {
        // Records whether the GCM id is registered.
        Utility.setGcmIdRegistered(context, enabled);
    }

    @Override
    public String getName(Context context) {
        return Utility.getUserEmail(context);
    }

    /**
     * getCount returns the admin-device value, getLevel the user age range and getPriority the
     * shared-device value, each an int from Utility.
     */
    @Override
    public int getCount(Context context) {
        return Utility.getIsAdminDevice(context);
    }

    @Override
    public int getLevel(Context context) {
        return Utility.getDeviceUserAgeRange(context);
    }

    @Override
    public String getSummary(Context context) {
        // Returns the Firebase token.
        return Utility.getFirebaseToken(context);
    }

    @Override
    public int getPriority(Context context) {
        return Utility.getIsSharedDevice(context);
    }

    @Override
    public void applyConfig(JSONObject config, Context context) {
        // Hands the JSON config to Utility as license details.
        Utility.setLicenseDetails(config, context);
    }

    @Override
    public String getLabel(Context context) {
        return Utility.getDeviceId(appContext);
    }

    @Override
    public String getVersion(Context context) {
        // Returns the remote-control web URL.
        return Utility.getRemoteControlWebUrl(context);
    }

    /**
     * Reads every row of the Categories table into id and name pairs, with the id turned into a
     * string. On an error the error is logged and the pairs read so far are returned, so an empty
     * list can mean either no categories or a failure at the start.
     */
    @Override
    public List<NamedString> getItems(Context context) {
        List<NamedString> categories = new ArrayList<>();
        Cursor crs = null;
        try {
            GlobalDataHolder globals = GlobalDataHolder.getInstance(context);
            KidsLauncher zentaZaDbWrapper = globals.getLauncher();
            crs = zentaZaDbWrapper.getDatabase().query("Categories",
                    null, null, null, null, null, null);

            while (crs.moveToNext()) {
                long categoryId = crs.getLong(crs.getColumnIndex("_id"));
                String categoryName = crs.getString(crs.getColumnIndex("name"));
                categories.add(new NamedString(String.valueOf(categoryId), categoryName));
            }
        } catch (Exception e) {
            Utility.logError("getCategories", "KPIntegrationImpl", e);
        } finally {
            // Closes the cursor whether the loop finished or threw.
            if (crs != null) crs.close();
        }
        return categories;
    }

    @Override
    public List<StringPair> getRecords(Context context, long userId) {
        List<StringPair> categories = new ArrayList<>();
        Cursor crs = null;
        try {
            GlobalDataHolder globals = GlobalDataHolder.getInstance(context);
            KidsLauncher zentaZaDbWrapper = globals.getLauncher();
            crs = zentaZaDbWrapper.getDatabase().rawQuery("SELECT package_name, name FROM KidsApplications, UserApplications WHERE KidsApplications._id = UserApplications.app_id AND UserApplications.user_id = ?"
                    , new String[]{String.valueOf(userId)});

            while (crs.moveToNext()) {
                String packageName = crs.getString(crs.getColumnIndex("package_name"));
                String appName = crs.getString(crs.getColumnIndex("name"));
                categories.add(new StringPair(packageName, appName));
            }
        } catch (Exception e) {
            Utility.logError("getApprovedApps", "KPIntegrationImpl", e);
        } finally {
            if (crs != null) crs.close();
        }
        return categories;
    }

    @Override
    public boolean checkLimit(Context context, String packageName,
                              long userId, String itemId, int level) {
        // The remote app exception: packageName carries the request id, itemId the app, level the minutes.
        return PackageGrants.grant(context, userId, itemId, level);
    }

    @Override
    public boolean isAllowed(Context context, String packageName, long userId) {
        // The application context is cast to Application for the approval call.
        RemoteApprovalResult result = TaskApprovalKt.approveTaskRemotely((Application) context.getApplicationContext(), packageName, userId);
        // Both a fresh approval and an earlier one count as allowed, and every other result gives
        // false.
        return result == RemoteApprovalResult.APPROVED || result == RemoteApprovalResult.ALREADY_APPROVED;
    }

    @Override
    public boolean logEvent(Context context, String itemId, long userId, int level,
                            String packageName, int eventType) {
        // The remote timer exception: level is the timer type (1 app, 2 category), packageName its id,
        // eventType the minutes. Only an app timer has a grant that the rules read.
        return level == 1 && PackageGrants.grant(context, userId, packageName, eventType);
    }

    @Override
    public void launchPackage(String packageName, Context context) {
        // Logs the package name together with the context.
        Utility.logMessageWithContext(packageName, context);
    }

    @Override
    public boolean showConfirmation(Fragment host, Runnable onComplete) {
        // Returns false and shows the premium sheet when the user is not premium and remote use is
        // restricted. In that case onComplete runs only if the sheet closes with the try-again
        // flag set. Otherwise the method refreshes the KPRC integration when it is registered and
        // returns true without calling onComplete.
        FragmentActivity activity = host.requireActivity();
        if (!Utility.isPremiumVersion(activity, true) && Utility.isRemoteRestricted(activity)) {
            PremiumBottomSheetDialog premiumBottomSheetDialog = PremiumBottomSheetDialog.Companion.create(R.drawable.remote_control_pitch, activity.getString(R.string.kprc), activity.getString(R.string.kprcs_desc), "TasksRemoteControlBanner", Utility.isTrialAvailable(activity), false);
            premiumBottomSheetDialog.setDismissListener(onTryAgain -> {
                if (onTryAgain && onComplete != null) {
                    onComplete.run();
                }
            });
            premiumBottomSheetDialog.show(activity.getSupportFragmentManager(), "TasksRemoteControlBanner");
            return false;
        } else {
            KpRcIntegration kprc = (KpRcIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
            if (kprc != null) {
                kprc.refresh(activity);
            }
            return true;
        }
    }

    @Override
    public void clear(Context context) {
        // Stops the reporting service that initialize started.
        Utility.stopReportingService(context);
    }

    @Override
    public boolean isEnabled(Context context) {
        return Utility.isReportingEnabled(context);
    }

    @Override
    public boolean isSupported(Context context) {
        return Utility.isSupported(context);
    }

    @Override
    public void showDialog(String header, String subHeader, FragmentManager fm,
                           DialogInterface.OnDismissListener onClose) {
        // Shows the pitch sheet with the trial flag fixed to true. onClose is called with a null
        // dialog on every dismissal, whatever the try-again flag, so it must accept null.
        PremiumBottomSheetDialog premiumBottomSheetDialog = PremiumBottomSheetDialog.Companion.create(R.drawable.timer_pitch, header, subHeader, "Pitch", true, false);
        premiumBottomSheetDialog.setDismissListener(onTryAgain -> onClose.onDismiss(null));
        premiumBottomSheetDialog.show(fm, "Pitch");
    }

    @Override
    public void logError(String programNane, String description, Throwable t) {
        Utility.logError(programNane, description, t);
    }

    @Override
    public void trackEvent(String eventId, Map<String, String> params) {
        Utility.trackEventWithParams(eventId, params);
    }

    @Override
    public ComponentName getHomeComponent() {
        // Built from the stored context. These three getters point at the launcher activity, the
        // login activity and the device-admin receiver.
        return new ComponentName(getAppContext(), LauncherActivity.class);
    }

    @Override
    public ComponentName getSettingsComponent() {
        return new ComponentName(getAppContext(), LoginActivity.class);
    }

    @Override
    public ComponentName getLauncherComponent() {
        return new ComponentName(getAppContext(), KPDeviceAdminReceiver.class);
    }

    @Override
    public void setLocked(Context context, boolean isLocked) {
        // The isLocked flag is stored as the reporting-enabled setting.
        Utility.setReportingEnabled(context, isLocked);
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Returns this so that the setter can be chained when the object is created.
     */
    public ZentaZaIntegrationImpl setAppContext(Application context) {
        appContext = context;
        return this;
    }
}
