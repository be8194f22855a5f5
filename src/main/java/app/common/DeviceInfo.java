package app.common;

/**
 * One device of the account, as listed by the server (DeviceConfigJson.parseDeviceList) and shown
 * by MessageAdapter.
 */
public class DeviceInfo {
    public String deviceId;
    public String deviceName;
    public String accountId;
    public String masterDeviceId;
    public String dateUpdated;
    public String dateAdded;
    public String title;
    public String subtitle;
}
