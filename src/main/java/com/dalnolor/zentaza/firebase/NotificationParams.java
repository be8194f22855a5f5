/*
 * Serializable set of notification values; pinRequired starts true and stays true unless a caller
 * clears it.
 */
package com.dalnolor.zentaza.firebase;

import java.io.Serializable;

/**
 * POJO class - holds values for notification
 */

public class NotificationParams implements Serializable {
    public String title;
    public String message;
    public String action;
    public String id;
    public String scheme;
    public String data;
    public boolean pinRequired = true;
    public String value;
}
