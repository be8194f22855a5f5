/*
 * Holds one list entry's id, name, version, package name, icon, install time and type. All are set
 * once in the constructor and read back through getters, and there are no setters.
 */
package com.dalnolor.zentaza;

public class ListItemInfo {
    private String appId;
    private String appName;
    private String appIcon;
    private String packageName;

    private long installTime;
    private int appType;
    private String appVersion;

    /**
     * Arguments are positional, with version third and before packageName and the icon string
     * fifth. The first five are all Strings, so swapping two of them still compiles and silently
     * stores wrong values.
     */
    public ListItemInfo(String appId, String appName, String version,String packageName, String appIcon, long installTime, int appType) {

        this.appId = appId;
        this.appName = appName;
        this.appVersion = version;
        this.packageName = packageName;
        this.appIcon = appIcon;
        this.installTime = installTime;
        this.appType = appType;
    }
    public int getType() {
        return appType;
    }
    public String getVersion() {
        return appVersion;
    }

    public String getId() {
        return appId;
    }

    public String getName() {
        return appName;
    }

    public long getInstallTime() {
        return installTime;
    }

    public String getIcon() {
        return appIcon;
    }

    public String getPackageName() {
        return packageName;
    }

}
