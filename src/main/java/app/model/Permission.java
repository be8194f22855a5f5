/*
 * Holds one setting entry read from JSON: ids, texts, an animation URL and the package and
 * activity names, plus a group name and an enabled flag that code sets afterwards. The title and
 * description getters use a string resource when the id has an entry in a static table, and fall
 * back to the JSON text otherwise. getQualifiedId adds the group name as a prefix when one is set.
 */
package app.model;

import android.content.Context;
import android.util.Pair;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalnolor.zentaza.R;

import java.util.HashMap;

public class Permission {
    @Expose
    @SerializedName("subtitle")
    private String subtitle;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("animation_url")
    private String animationUrl;
    @Expose
    @SerializedName("desc")
    private String desc;
    @Expose
    @SerializedName("package_name")
    private String packageName;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("activity_name")
    private String activityName;
    private String groupName;
    private Boolean enabled = null;
    /**
     * Maps an id to a pair of string resources: first the title, second the description.
     */
    private static final HashMap<String, Pair<Integer, Integer>> resourceIds = new HashMap<>();

    static {
        resourceIds.put("appsettings", new Pair<>(R.string.critical_setting_appsettings, R.string.critical_setting_appsettings_desc));
        resourceIds.put("auto_start_management", new Pair<>(R.string.critical_setting_auto_start_management, R.string.critical_setting_auto_start_management_desc));
    }

    /**
     * Package name, activity name and animation URL stay null with this constructor.
     */
    public Permission(String id, String title, String subTitle, String desc) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.subtitle = subTitle;
    }

    public Permission() {}

    public String getActivityName() {
        return activityName;
    }

    public String getAnimationUrl() {
        return animationUrl;
    }

    public String getDesc() {
        return desc;
    }

    public String getLocalizedDesc(Context context) {
        // An id with no table entry, including a null id, falls back to the JSON description.
        if (resourceIds.containsKey(getId())) {
            Pair<Integer, Integer> id = resourceIds.get(getId());
            if (id != null)
                return context.getResources().getString(id.second);
        }
        return getDesc();
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getQualifiedId() {
        // Example: a group name "core" and an id "appsettings" give "core.appsettings"; with no
        // group name the bare id is returned.
        if (groupName != null)
            return groupName + "." + id;
        return id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getLocalizedTitle(Context context) {
        if (resourceIds.containsKey(getId())) {
            Pair<Integer, Integer> id = resourceIds.get(getId());
            if (id != null)
                return context.getResources().getString(id.first);
        }
        return getTitle();
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setAnimationUrl(String animationUrl) {
        this.animationUrl = animationUrl;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "packageName='" + packageName + '\'' +
                ", activityName='" + activityName + '\'' +
                ", id='" + id + '}';
    }
}
