package com.dalnolor.zentaza;

import androidx.annotation.Keep;

import org.json.simple.JSONObject;

/**
 * Holds the update information read from a JSON object.
 */
@Keep
public class UpdateChecker {

    /**
     * Fields stay null or false unless the constructor or a setter fills them.
     */
    private String content;
    private boolean prompteForUpdate;

    private String updateURL;
    private boolean updateRequired;
    private String newVersion;

    /**
     * Kept as a String whatever the JSON type; a number 200 becomes "200".
     */
    private String responseCode;



    /**
     * Reads the update fields from the given JSON object; missing fields are left unset.
     */
    public UpdateChecker(JSONObject object) {
        // A null object leaves every field at its default.
        if (object != null) {
            try {
                // Each key is read only when present and non-null. Values go through toString, so
                // a JSON true and the string "true" both give true, while "yes" gives false.
                if (object.get("updateURL") != null)
                    updateURL = object.get("updateURL").toString();
                if (object.get("prompteForUpdate") != null)
                    prompteForUpdate = Boolean.parseBoolean(object.get("prompteForUpdate").toString());
                if (object.get("updateRequired") != null)
                    updateRequired = Boolean.parseBoolean(object.get("updateRequired").toString());
                if (object.get("content") != null)
                    content = object.get("content").toString();
                if (object.get("newVersion") != null)
                    newVersion = object.get("newVersion").toString();
                if (object.get("responseCode") != null)
                    responseCode = object.get("responseCode").toString();

            } catch (Exception ex) {

            }
        }
    }


    /**
     * sets the content for the update.
     *
     * @param content Content of the update
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Sets the prompt for update flag
     *
     * @param promptForUpdate prompt for update flag
     */
    public void setPrompteForUpdate(boolean promptForUpdate) {
        this.prompteForUpdate = promptForUpdate;
    }


    /**
     * Sets the update Required flag.
     *
     * @param updateRequired update flag
     */
    public void setUpdateRequired(boolean updateRequired) {
        this.updateRequired = updateRequired;
    }

    /**
     * Sets the update URL
     *
     * @param updateURL URL to be set
     */
    public void setUpdateURL(String updateURL) {
        this.updateURL = updateURL;
    }

    /**
     * Sets the new update version
     *
     * @param newVersion new Version details to be set
     */
    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    /**
     * Returns the update content.
     *
     * @return the update content
     */
    public String getContent() {
        return content;
    }

    /**
     * Returns the promt for update flag
     *
     * @return promt for update flag
     */
    public boolean isPrompteForUpdate() {
        return prompteForUpdate;
    }

    /**
     * Returns the update URL
     *
     * @return Update Url
     */
    public String getUpdateURL() {
        return updateURL;
    }

    /**
     * Returns the update Flag required
     *
     * @return Update flag
     */
    public boolean isUpdateRequired() {
        return updateRequired;
    }

    /**
     * Returns the new version details
     *
     * @return the new version details
     */
    public String getNewVersion() {
        return newVersion;
    }

    /**
     * Returns the Response code
     *
     * @return Response code
     */
    public String getResponseCode() {
        return responseCode;
    }

    /**
     * sets the Response Code
     *
     * @param responseCode response code
     */
    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }
}
