/*
 * Gson model of one settings entry with package, activity, id, title and description read from
 * JSON. The localized getters look the id up in a static table of string resources. They fall back
 * to the JSON title or description when the id is not in the table. getFullId joins an optional
 * prefix, set after parsing, with the id.
 */
package com.dalnolor.zentaza.controllers.devicecritical;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalnolor.zentaza.R;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public class Permission {
    @Expose
    @SerializedName("package_name")
    private String packageName;

    @Expose
    @SerializedName("activity_name")
    private String activityName;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("title")
    private String title;

    @Nullable
    private String packagePrefix;

    @Expose
    @SerializedName("desc")
    private String description;

    /**
     * Maps an id to a pair of string resources, the title first and the description second; it
     * holds two ids.
     */
    private final static HashMap<String, Pair<Integer, Integer>> resourceIds = new HashMap<>();

    static {
        resourceIds.put("appsettings", new Pair(R.string.critical_setting_appsettings, R.string.critical_setting_appsettings_desc));
        resourceIds.put("auto_start_management", new Pair(R.string.critical_setting_auto_start_management, R.string.critical_setting_auto_start_management_desc));
    }

    /**
     * Used by Gson for parsing; the other constructor leaves the package and activity names null.
     */
    public Permission() {
    }

    public Permission(String id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    public String getActivityName() {
        return activityName;
    }

    /**
     * Example: id "appsettings" returns the critical_setting_appsettings string in the context's
     * locale. Any other id, including null, returns the JSON title, which may be null.
     */
    public String getLocalizedTitle(@NonNull Context context) {
        if (resourceIds.containsKey(getId())) {
            Pair<Integer, Integer> resourceIds = Permission.resourceIds.get(getId());
            if (null != resourceIds) {
                return context.getResources().getString(resourceIds.first);
            }
        }
        return getTitle();
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Example: prefix "a" and id "b" give "a.b"; without a prefix the bare id is returned.
     */
    public String getFullId() {
        if (null != packagePrefix) {
            return packagePrefix + "." + id;
        }
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "packageName='" + packageName + '\'' +
                ", activityName='" + activityName + '\'' +
                ", id='" + id + "}";
    }

    /**
     * Same lookup as getLocalizedTitle but takes the pair's second resource, falling back to the
     * JSON description.
     */
    public String getLocalizedDescription(@NonNull Context context) {
        if (resourceIds.containsKey(getId())) {
            Pair<Integer, Integer> resourceIds = Permission.resourceIds.get(getId());
            if (null != resourceIds) {
                return context.getResources().getString(resourceIds.second);
            }
        }
        return getDescription();
    }

    public String getDescription() {
        return description;
    }

    public void setPackagePrefix(@Nullable String packagePrefix) {
        this.packagePrefix = packagePrefix;
    }
}
