/*
 * Gson model of a named configuration and its list of app.model.Permission entries, read from
 * "name" and "permissions"; the list stays null when the JSON lacks it.
 */
package com.dalnolor.zentaza.controllers.devicecritical;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.model.Permission;

public class Config {
    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("permissions")
    @Expose
    private List<Permission> permissions = null;

    public String getName() {
        return name;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }
}
