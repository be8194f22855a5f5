/*
 * Gson-mapped holder for a configuration with a list of setting groups under the JSON key
 * "manufactures" and an integer version; @Keep stops shrinking from removing or renaming what Gson
 * reads by reflection.
 */
package com.dalnolor.zentaza.controllers.devicecritical;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.model.SettingGroup;

@Keep
public class DeviceCriticalConfiguration {
    /**
     * Starts null, so a payload without "manufactures" yields null, not an empty list.
     */
    @SerializedName("manufactures")
    @Expose
    private List<SettingGroup> manufactures = null;

    /**
     * Boxed Integer stays null when "version" is absent.
     */
    @SerializedName("version")
    @Expose
    private Integer version;

    public List<SettingGroup> getManufactures() {
        return manufactures;
    }

    public Integer getVersion() {
        return version;
    }

    public void setManufactures(List<SettingGroup> manufactures) {
        this.manufactures = manufactures;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

}
