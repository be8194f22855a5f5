/*
 * Holds the device policy service and the component name of the app's device-admin receiver, and
 * lets callers remove that receiver's admin rights.
 */
package app.deviceadmin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.CheckBox;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.admin.KPDeviceAdminReceiver;

public class DeviceAdminHelper {
   private static final String logTag;
   private CheckBox checkBox = null;
   private Context context;
   private boolean enabled = false;
   ComponentName adminComponent;
   DevicePolicyManager devicePolicyManager;

   static {
      logTag = "a";
   }

   public DeviceAdminHelper(Context context) {
      this.context = context;
      // The string is the value of Context.DEVICE_POLICY_SERVICE.
      this.devicePolicyManager = (DevicePolicyManager)context.getSystemService("device_policy");
      // Names KPDeviceAdminReceiver; this same object is returned by getAdminComponent and passed
      // to removeActiveAdmin.
      this.adminComponent = new ComponentName(context, KPDeviceAdminReceiver.class);
   }

   public void disableDeviceAdmin() {
      Utility.logVerbose("disableDeviceAdmin++", logTag);
      this.devicePolicyManager.removeActiveAdmin(this.adminComponent);
      this.enabled = false;
   }

   public ComponentName getAdminComponent() {
      return this.adminComponent;
   }
}
