/*
 * Implements AppLockIntegration by forwarding each interface call to app code: static Utility
 * helpers, DatabaseAccess queries, activity launches, remote-control and rating prompts, and the
 * lock and reporting services. The only state kept is appContext, stored by setAppContext.
 * getAdminComponent, getReceiverComponent, getLauncherComponent, getStatusText and getToken read
 * that field instead of their Context argument, so setAppContext must run before any of them.
 * isReady and runWithDialog also look up the integration registered under KPRC in
 * IntegrationsHolder and use it as a PinLockIntegration.
 */
package com.dalnolor.zentaza;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dalnolor.integrations.AppLockIntegration;
import com.dalnolor.integrations.NamedString;
import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.PinLockIntegration;
import com.dalnolor.integrations.StringPair;
import com.dalnolor.zentaza.activities.AccountSetupActivity;
import com.dalnolor.zentaza.activities.LoginActivity;
import com.dalnolor.zentaza.activities.launcher.LauncherActivity;
import com.dalnolor.zentaza.activities.RemoteLockIntentService;
import com.dalnolor.zentaza.admin.KPDeviceAdminReceiver;
import com.dalnolor.zentaza.inapp.RemoteControlPromptFactory;
import com.dalnolor.zentaza.tasks.data.RemoteApprovalResult;
import com.dalnolor.zentaza.tasks.data.TaskApprovals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.simple.JSONObject;

public class ZentaZaIntegration implements AppLockIntegration {
    /**
     * Null until setAppContext runs; the component getters build ComponentNames from it, and
     * ComponentName needs a non-null context to read the package name.
     */
    private Context appContext;

    @Override
    public void setAppEnabled(Context context, String packageName, boolean enabled) {
        vpn.VpnConsentManager.setAppEnabled(context, packageName, enabled);
    }

    @Override
    public void setKioskMode(Context context, boolean enabled) {
        // The enabled flag goes straight to Utility.setGcmIdRegistered; no kiosk state is held
        // here.
        Utility.setGcmIdRegistered(context, enabled);

    }

    @Override
    public boolean recordUsage(Context context, String packageName, long timeMillis, int usageMillis, String className, int flags) {
        // The Context argument is not forwarded; UsageRecorder gets only the package, times, class
        // name and flags, and its boolean is returned unchanged.
        return usage.UsageRecorder.recordUsage(packageName, timeMillis, usageMillis, className, flags);
    }

    @Override
    public void logMessage(String tag, String message) {
        Utility.logError(tag, message);
    }

    @Override
    public boolean checkAccess(Context context, String packageName, long timeMillis, String className, int flags) {
        return access.AccessChecker.checkAccess(context,packageName,timeMillis,className,flags);
    }

    @Override
    public ComponentName getAdminComponent() {
        // Built from the stored application context, not a caller's Context, so it depends on
        // setAppContext having been called.
        return new ComponentName(this.getAppContext(), KPDeviceAdminReceiver.class);
    }

    @Override
    public boolean isDeviceAdmin(Context context) {
        return Utility.isFirebaseUser(context);
    }

    @Override
    public ComponentName getReceiverComponent() {
        return new ComponentName(getAppContext(), LoginActivity.class);
    }

    @Override
    public ComponentName getLauncherComponent() {
        return new ComponentName(this.getAppContext(), LauncherActivity.class);
    }

    @Override
    public String getLastApp(Context context) {
        // The value comes from Utility.getUserEmail for the given context.
        return Utility.getUserEmail(context);
    }

    @Override
    public String getAccountName(Context context) {
        return Utility.getFirebaseToken(context);
    }

    @Override
    public void trackEvent(String event, Map<String, String> props) {
        Utility.trackEventWithParams(event ,props);

    }

    @Override
    public void notifyChange(String category, Context context) {
        Utility.logMessageWithContext(category, context);
    }

    @Override
    public void refreshLockState(Context context) {
        // Starts AccountSetupActivity with the given context; no lock state is read or written
        // here.
        context.startActivity(new Intent(context, AccountSetupActivity.class));
        return;
    }

    @Override
    public int getUsageCount(Context context) {
        // The Context argument is ignored; the value comes from Utility.getZentaZaStatus.
        return Utility.getZentaZaStatus();
    }

    @Override
    public String getDeviceId(Context context) {
        return Utility.getDeviceId2(context);
    }

    @Override
    public boolean isAppAllowed(Context context, String packageName, long timeMillis) {
       // requestApproval receives the Application behind the context, so any Context from this app
       // gives the same call.
       RemoteApprovalResult result = TaskApprovals.requestApproval((Application) context.getApplicationContext(), packageName, timeMillis);
       // Only APPROVED and ALREADY_APPROVED count as allowed; every other result, including null,
       // yields false.
       return result == RemoteApprovalResult.APPROVED || result == RemoteApprovalResult.ALREADY_APPROVED;
    }

    @Override
    public void clearCache(Context context) {
        context.startActivity(new Intent(context, ChangePinActivity.class));

        return;
    }

    @Override
    public int getMinutesLeft(Context context) {
        return Utility.getIsSharedDevice(context);
    }

    @Override
    public void refresh(Context context) {
        context.startActivity(new Intent(context, ContactActivity.class));
    }

    @Override
    public List<NamedString> getManagedApps(Context context) {
        // Builds one NamedString per row of the Categories table, with the _id column turned into
        // a string as the first value and the name column as the second.
        List<NamedString> list = new ArrayList<NamedString>();
        Cursor cursor = null;
        try {
            String sql = "Categories";
            // Passing only the table name, with every other argument null, reads all columns and
            // rows in database order.
            cursor = DatabaseAccess.getInstance(context).open().getDatabase().query(sql, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                NamedString category = new NamedString(String.valueOf(id),name);
                list.add(category);
            }
        } catch (Exception e2) {
            // A failure, such as a missing column, is logged and the rows read so far are
            // returned, so callers get a partial or empty list instead of an exception.
            Utility.logError("getCategories","KPIntegrationImpl",e2);
        } finally {
            // The cursor is closed in finally on both the success and the failure path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;

    }

    @Override
    public String getStatusText(Context context) {
        // Reads through this.appContext rather than the context argument, so setAppContext must
        // run first.
        return Utility.getPin(this.appContext);
    }

    @Override
    public void setLicenseDetails(JSONObject attrs, Context context) {
        Utility.setLicenseDetails(attrs,context);
    }

    @Override
    public void init(Context context) {
        Utility.startReportingService(context);
    }

    @Override
    public boolean isReady(Context context) {
        com.dalnolor.integrations.PinLockIntegration pinLockIntegration = (com.dalnolor.integrations.PinLockIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
        // True only when remote control is enabled, a KPRC integration is registered, and it
        // reports locked; the && order means isLocked is never called on null.
        return Utility.isRemoteControlEnabled(context) && pinLockIntegration != null && pinLockIntegration.isLocked(context);
    }

    @Override
    public String getVersion(Context context) {
        return Utility.getRemoteControlWebUrl(context);
    }

    @Override
    public String getToken(Context context) {
        // Like getStatusText, this uses the stored appContext and ignores the argument.
        return Utility.getCurrentAppVersion(appContext);
    }

    @Override
    public List<StringPair> getUsageRecords(Context context, long timeMillis) {
        // Pairs each package_name with its name from the join of KidsApplications and
        // UserApplications; the timeMillis argument is bound, as a string, to the user_id
        // placeholder.
        List<StringPair> list = new ArrayList<StringPair>();
        Cursor cursor = null;
        try {
            cursor = DatabaseAccess.getInstance(context).open().getDatabase().rawQuery("SELECT package_name, name FROM KidsApplications, UserApplications WHERE KidsApplications._id = UserApplications.app_id AND UserApplications.user_id = ?", new String[]{String.valueOf(timeMillis)});
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("package_name");
                int nameIndex = cursor.getColumnIndex("name");
                String packageName = cursor.getString(columnIndex);
                String name = cursor.getString(nameIndex);
                StringPair usageRecord = new StringPair(packageName,name);
                list.add(usageRecord);
            }
        } catch (Exception e2) {
            // As in getManagedApps, errors are logged, the partial list is returned and the cursor
            // is closed in finally.
            Utility.logError("getApprovedApps","KPIntegrationImpl",e2);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public boolean runWithDialog(FragmentActivity activity, Runnable runnable) {
        // Non-premium users under remote restriction get the remote-control prompt instead; this
        // path returns false at once, and the runnable runs later only if the prompt reports
        // acceptance.
        if (!Utility.isPremiumVersion(activity,true) &&  (Utility.isRemoteRestricted(activity)) ) {
            final RemoteControlPromptFactory prompt = RemoteControlPromptFactory.Companion.newInstance(R.drawable.remote_control_pitch, activity.getString(R.string.kprc),activity.getString(R.string.kprcs_desc), "TasksRemoteControlBanner",Utility.getShowPurchaseDuringOnboardingKpSuite(activity),false);
            prompt.setOnResultListener(accepted -> {
                if (accepted && runnable != null) {
                    runnable.run();
                }
            });
            prompt.show(activity.getSupportFragmentManager(), "TasksRemoteControlBanner");
            return false;
        }
        // Otherwise the KPRC integration, if registered, is reset and true is returned; the
        // runnable is not run on this path.
        com.dalnolor.integrations.PinLockIntegration pinLockIntegration = (com.dalnolor.integrations.PinLockIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
        if (pinLockIntegration != null) {
            pinLockIntegration.reset(activity);
        }
        return true;
    }

    @Override
    public void showMessageDialog(String title, String message, FragmentManager manager, DialogInterface.OnDismissListener listener) {
        final RemoteControlPromptFactory prompt = RemoteControlPromptFactory.Companion.newInstance(R.drawable.timer_pitch, title, message, "Pitch",true,false);
        // Any result, accepted or not, is passed on as a dismissal with a null dialog, so listener
        // must be non-null.
        prompt.setOnResultListener(ignored -> listener.onDismiss(null));
        prompt.show(manager, "Pitch");

    }

    @Override
    public int getAttempts(Context context) {
        return Utility.getDeviceUserAgeRange(context);
    }

    @Override
    public void logError(String key, String message, Throwable throwable) {
        Utility.logError(key, message, throwable);
    }

    @Override
    public void storeValue(Context context, String value) {
        // The value is handed to RatingPrompter.showRatingPrompt; nothing is stored here.
        RatingPrompter.showRatingPrompt(context, value);
    }

    @Override
    public int getCount(Context context) {
        return Utility.getIsAdminDevice(context);
    }

    public ZentaZaIntegration setAppContext(Application application) {
        // Returns this so the call can be chained after construction.
        this.appContext = application;
        return this;
    }

    @Override
    public void flush(Context context) {
        Utility.stopReportingService(context);
    }

    @Override
    public boolean isActive(Context context) {
        return Utility.isPremium(context);
    }

    @Override
    public boolean shouldLock(Context context,boolean status) {
        // Locking first persists the remote-locked flag, then enqueues RemoteLockIntentService
        // work whose intent carries lock_zentaza set to true.
        if (status){
            Utility.setRemoteLocked(context, true);
            final Intent intent = new Intent();
            intent.putExtra("lock_zentaza",true);
            RemoteLockIntentService.enqueueWork(Objects.requireNonNull(context), intent);
        } else {
            try {
                // Unlocking sends a broadcast limited to this app's own package; any exception
                // from it is swallowed.
                Intent intent2 = new Intent("com.dalnolor.zentaza.admin.UNLOCK_ACTION").setPackage(Objects.requireNonNull(context).getPackageName());
                context.getApplicationContext().sendBroadcast(intent2);

            } catch (Exception e) {
            }
        }

        // Both branches end here, so the result is false whatever status was.
        return false;
    }

    @Override
    public boolean isPermissionGranted(Context context) {
        return Utility.isReportingEnabled(context);
    }

    @Override
    public void setLocked(Context context, boolean status) {
        Utility.setReportingEnabled(context, status);
    }

    public Context getAppContext() {
        return appContext;
    }
}
