package com.dalnolor.zentaza.scheduler.usage_details;

/**
 * One row of the usage screen: the user, the app or category, the time used today and the daily
 * limit, with the profile and app ids a reset needs. The category is null for app rows.
 */
public class UsageItem {
    private final String userName;
    private final String category;
    private final String packageName;
    private final String usedTime;
    private final String limit;
    private final long profileId;
    private final int appId;

    public UsageItem(String userName, String category, String packageName, String usedTime,
                     String limit, long profileId, int appId) {
        this.userName = userName;
        this.category = category;
        this.packageName = packageName;
        this.usedTime = usedTime;
        this.limit = limit;
        this.profileId = profileId;
        this.appId = appId;
    }

    public String getUserName() {
        return userName;
    }

    public String getCategory() {
        return category;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUsedTime() {
        return usedTime;
    }

    /** Null when the row has no daily limit. */
    public String getLimit() {
        return limit;
    }

    public long getProfileId() {
        return profileId;
    }

    /** The app id, or the category id for category rows. */
    public int getAppId() {
        return appId;
    }
}
