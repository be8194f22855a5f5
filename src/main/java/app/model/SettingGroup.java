/*
 * Top level of the JSON settings: a name and a config list of PermissionGroup entries, each
 * holding Permission entries; config stays null when the key is absent.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SettingGroup {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("config")
    private List<PermissionGroup> config = null;

    public List<PermissionGroup> getConfig() {
        return config;
    }

    public String getName() {
        return name;
    }

}
