/*
 * Holds a named list of Permission entries read from JSON; permissions stays null when the key is
 * absent.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PermissionGroup {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("permissions")
    private List<Permission> permissions = null;

    public String getName() {
        return name;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }
}
