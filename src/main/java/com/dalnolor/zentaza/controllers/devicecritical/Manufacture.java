/*
 * Gson model pairing a name with its Config list, read from the JSON keys "name" and "config";
 * getConfigs returns null when the key is absent.
 */
package com.dalnolor.zentaza.controllers.devicecritical;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Manufacture {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("config")
    @Expose
    private List<Config> configs = null;

    public List<Config> getConfigs() {
        return configs;
    }

    public String getName() {
        return name;
    }
}
