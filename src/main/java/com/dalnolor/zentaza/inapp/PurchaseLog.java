/*
 * Collects purchase events into one static map kept in insertion order and mirrors each message to
 * the verbose log.
 */
package com.dalnolor.zentaza.inapp;

import com.dalnolor.zentaza.Utility;

import java.util.HashMap;
import java.util.LinkedHashMap;

class PurchaseLog {

    static String purchaseStarted = "purchase_started";
    static String idKey = "_id";
    static String userEmailKey = "user_email";
    static String iapFailed = "iap_failed";
    static String purchaseSuccess = "purchase_success";
    static String purchaseFailed = "purchase_failed";
    static String purchaseSuccessCommunicationFailed = "purchase_success_communication_failed";
    static String purchaseSuccessCommunicated = "purchase_success_communicated";
    /**
     * Starts with _id set to the creation time in milliseconds; reset clears the map and sets a
     * new _id.
     */
    static HashMap<String, String> eventParams;

    static {
        eventParams = new LinkedHashMap<>();
        eventParams.put(idKey, String.valueOf(System.currentTimeMillis()));
    }

    public static void reset() {
        eventParams.clear();
        eventParams.put(idKey, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * A null message is stored as empty. Logging a key again overwrites its earlier value, and
     * only the first 100 characters go to the log.
     */
    public static void log(String key, String message) {
        try {
            if (message == null) {
                message = "";
            }

            eventParams.put(key, message);
            Utility.logVerbose(message.substring(0, Math.min(message.length(), 100)), "LicenseStatus");
        } catch (Exception ex) {
        }
    }
}
