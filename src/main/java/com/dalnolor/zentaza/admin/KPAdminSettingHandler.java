/*
 * Wraps the system DevicePolicyManager to remove this app's device-admin status, which it
 * identifies by a component built from KPDeviceAdminReceiver.
 */
package com.dalnolor.zentaza.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.CheckBox;

import com.dalnolor.zentaza.Utility;

public class KPAdminSettingHandler {

    private static final String TAG = KPAdminSettingHandler.class
            .getSimpleName();
    private Context context;
    private CheckBox checkBox = null;
    private boolean adminEnabled = false;
    DevicePolicyManager mDPM;
    ComponentName adminComponent;

    public KPAdminSettingHandler(Context context) {

        this.context = context;
        this.mDPM = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        // getAdminComponent returns this same instance, so a component that a caller registers
        // through it is the one disableDeviceAdmin later removes.
        this.adminComponent = new ComponentName(context, KPDeviceAdminReceiver.class);
    }

    public void disableDeviceAdmin() {
        Utility.logVerbose("disableDeviceAdmin++", TAG);
        // removeActiveAdmin does not complete synchronously, so the platform may still report the
        // admin as active for a short time after this returns.
        mDPM.removeActiveAdmin(adminComponent);
        adminEnabled = false;
    }

    public ComponentName getAdminComponent() {
        return adminComponent;
    }

}
