/*
 * Holds one backup run: its user and device, an id and time taken from the clock at construction,
 * the app version code and the files to upload grouped by bucket name. It is Serializable and
 * marked @Keep. The no-argument constructor leaves filesMap null, so addFiles works only on
 * sessions built with the two-argument constructor.
 */
package com.dalnolor.zentaza.backup;

import androidx.annotation.Keep;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

@Keep
public class BackupSession implements Serializable {
    public static final int BACKUP = 1;
    public static final int RESTORE = 2;
    int operation = BACKUP;
    public String id;
    public long time;
    public String deviceId;
    public String userId;
    public int appVersionCode;
    public HashMap<String, File[]> filesMap;

    public BackupSession() {
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public HashMap<String, File[]> getFilesMap() {
        return filesMap;
    }

    public String getId() {
        return id;
    }

    public int getOperation() {
        return operation;
    }

    public long getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public BackupSession(String userId, String deviceId) {
        filesMap = new HashMap<>();
        this.userId = userId;
        this.deviceId = deviceId;
        // Id and time come from two separate clock reads, so they can differ by a millisecond.
        id = Long.toString(System.currentTimeMillis());
        time = System.currentTimeMillis();
    }

    /**
     * Replaces any earlier array under the same key. A null array (a missing folder's listing) is
     * stored as an empty one.
     */
    public void addFiles(String key, File... files) {
        filesMap.put(key, files == null ? new File[0] : files);
    }
}
