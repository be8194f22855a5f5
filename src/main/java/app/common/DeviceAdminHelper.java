/*
 * Wraps DevicePolicyManager for the KP integration's launcher component, so callers can check
 * whether that component is an active device administrator and remove it. The constructor resolves
 * the policy manager and the component once. isAdminActive asks the system each time it is called,
 * and disableDeviceAdmin asks the system to remove the admin.
 */
package app.common;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.CheckBox;

import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.KpIntegration;

/**
 * Device administrator management...
 * check and disable the device admin
 */
public class DeviceAdminHelper {

    private static final String TAG = "j";
    DevicePolicyManager policyManager;
    ComponentName adminComponent;

    private CheckBox checkBox = null;

    // Members for device admin components
    private boolean active = false; // Device Admin active flag
    private Context context;

    public DeviceAdminHelper(Context context) {
        this.context = context;
        policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        KpIntegration kpIntegration = IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP);
        adminComponent = kpIntegration.getLauncherComponent();
    }

    /**
     * Removes the active device administrator
     */
    public void disableDeviceAdmin() {

        AppLog.logDebug("disableDeviceAdmin++", TAG);
        // Remove the active administrator
        policyManager.removeActiveAdmin(adminComponent);

        // This flag only records that removal was requested; isAdminActive does not read it.
        active = false;
    }

    public ComponentName getAdminComponent() {
        return adminComponent;
    }


    public boolean isAdminActive() {
        return policyManager.isAdminActive(adminComponent);
    }
}
