package app.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import app.device.DisconnectDeviceTask;
import app.license.KprcLicenseFetcher;
import app.sync.SaveToServerTask;

import com.dalnolor.integrations.IntegrationStatus;
import com.dalnolor.integrations.KpRcIntegration;
import com.dalnolor.integrations.PinLockIntegration;
import com.dalnolor.integrations.PushMessageListener;
import com.dalnolor.zentaza.remotecontrol.KPRemoteControlActivity;
import com.dalnolor.zentaza.remotecontrol.ReportingService;

/**
 * Maps KP integration callbacks onto this module; method names and the actions they run differ, so
 * go by each body.
 */
public class RemoteControlIntegration implements KpRcIntegration, PinLockIntegration {
    private Application application;

    public RemoteControlIntegration() {
    }


    @Override
    public PushMessageListener getListener() {
        return RemoteMessageHandler.getInstance();
    }

    @Override
    public void applyPolicy(Context context, String policy) {
        KprcLicenseFetcher.fetchLicenseDetails(context, policy);

    }

    @Override
    public boolean isPolicyActive(Context context) {
        return AppLog.isWizardShown(context);
    }

    @Override
    public void refresh(Context context) {
        Intent intent = new Intent(context, KPRemoteControlActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void deactivate(Context context) {
        // A new task on each call, since an AsyncTask instance can be executed only once.
        SaveToServerTask serverTask = new SaveToServerTask(context);
        serverTask.execute(0, 0, 0);

    }

    @Override
    public void activate(Context context) {
        DisconnectDeviceTask deviceTask = new DisconnectDeviceTask(context);
        deviceTask.execute();
    }

    @Override
    public void enable(Context context) {
        // The device admin is removed only when it is currently active.
        DeviceAdminHelper adminHelper = new DeviceAdminHelper(context.getApplicationContext());
        if (adminHelper.isAdminActive()) {
            adminHelper.disableDeviceAdmin();
        }
    }

    @Override
    public void disable(Context context) {
        Intent intent = new Intent(context, ReportingService.class);
        context.stopService(intent);
    }

    @Override
    public boolean isInstalled(Context context) {
        // True only when the wizard flag is set and the service reports itself enabled.
        return AppLog.isRemoteControlReady(context);
    }

    @Override
    public void prepare(Context context) {
        Intent intent = new Intent(context, ReportingService.class);
        context.startService(intent);
    }

    @Override
    public boolean isBlocked(Context context) {
        // Returns the stored license flag, not a fresh check.
        return AppLog.hasValidLicenseStored(context);
    }

    /**
     * The application is handed over before FCM registration so the handler has it once push
     * messages arrive; returns this for chaining.
     */
    public RemoteControlIntegration initialize(Application application) {
        this.application = application;
        // give the push message handler the application
        RemoteMessageHandler.getInstance().setApplication(application);

        // register the device for Firebase messaging
        AppLog.registerFcmId(application);
        return this;
    }

    //region PinLockIntegration: callers that cast the KPRC module to PinLockIntegration make the
    // same calls the KpRcIntegration callers make, so each member runs the matching body above.

    /** Called with the user id once the licence is applied, as applyPolicy is. */
    @Override
    public void savePin(Context context, String pin) {
        applyPolicy(context, pin);
    }

    /** Answers Utility.isRemoteControlEnabled, as isInstalled answers Utility.isKprcIntegrated. */
    @Override
    public boolean isEnabled(Context context) {
        return isInstalled(context);
    }

    /** Called before the account signs out: the server disconnects this device. */
    @Override
    public void suspend(Context context) {
        activate(context);
    }

    /** Saves this device's settings to the server again. */
    @Override
    public void resume(Context context) {
        deactivate(context);
    }

    @Override
    public boolean isLocked(Context context) {
        return isBlocked(context);
    }

    @Override
    public boolean hasPin(Context context) {
        return isPolicyActive(context);
    }

    /** Opens the remote control screen, as refresh does. */
    @Override
    public void reset(Context context) {
        refresh(context);
    }

    /** Starts the remote control's reporting service. */
    @Override
    public void lock(Context context) {
        prepare(context);
    }

    @Override
    public void start(Context context) {
        prepare(context);
    }

    /** Called when the licence is gone: stops the reporting service. */
    @Override
    public void stop(Context context) {
        disable(context);
    }

    @Override
    public IntegrationStatus getStatus() {
        return application != null && isInstalled(application) ? IntegrationStatus.RUNNING : IntegrationStatus.STOPPED;
    }
    //endregion
}
