/*
 * Holds one ad parsed from a JSON object, copying each known key into a public field and falling
 * back to a default when the key is absent or JSON null. The type falls back to TYPE_WEB, the text
 * fields to empty strings, and the sponsored flag is set only when the value is 1. It is
 * Serializable, and toString exposes just the title.
 */
package com.dalnolor.zentaza.model;

import androidx.annotation.Keep;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class Ad implements Serializable {

    public static final String TYPE_APPNEXT = "appNext";
    public static final String TYPE_NATIVE = "native";
    public static final String TYPE_WEB = "web";
    private static final long serialVersionUID = 1107029322666497277L;
    public String type;
    public boolean sponsered;
    public String icon;
    public String title;
    public String body;
    public String cta_title;
    public String cta_url;
    public String payload;
    public String appPackage;

    public Ad(JSONObject jsonObject) throws JSONException {
        this.type = getString(jsonObject, "ad_type", TYPE_WEB);
        this.icon = getString(jsonObject, "ad_icon", "");
        this.title = getString(jsonObject, "ad_title", "");
        this.body = getString(jsonObject, "ad_body", "");
        this.cta_title = getString(jsonObject, "ad_cta_title", "");
        this.cta_url = getString(jsonObject, "ad_cta_url", "");
        this.payload = getString(jsonObject, "ad_payload", "");
        this.appPackage = getString(jsonObject, "ad_app_package", "");
        // Only the integer 1 marks the ad as sponsored; 0, 2, a missing key or null all give
        // false.
        this.sponsered = getInt(jsonObject, "sponsored", 0) == 1;
    }

    /**
     * A key that is present but not numeric makes getInt throw JSONException, which propagates out
     * of the constructor.
     */
    private int getInt(JSONObject jsonObject, String key, int defaultValue) throws JSONException {
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            return jsonObject.getInt(key);
        }
        return defaultValue;
    }

    private String getString(JSONObject jsonObject, String key, String defaultValue) throws JSONException {
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            return jsonObject.getString(key);
        }
        return defaultValue;
    }


    @Override
    public String toString() {
        return title;
    }

}
