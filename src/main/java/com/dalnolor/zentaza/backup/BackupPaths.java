/*
 * Builds the local file paths and the remote Firestore and Storage paths used by the backup code.
 * With userId u1, deviceId d1 and session id 123, sessionPath gives userDeviceBackups/u1/d1/123,
 * and filesPath adds /files.
 */
package com.dalnolor.zentaza.backup;

import android.net.Uri;

import com.dalnolor.zentaza.KidsLauncher;

import java.io.File;

public class BackupPaths {
    public static File privateFile(String packageName, String directory, String filename) {
        return new File("data/data/" + packageName + "/" + directory + "/" + filename);
    }

    public static String userBackupPath(String userId, String deviceId) {
        return "userDeviceBackups/" + userId + "/" + deviceId;
    }

    public static String filesPath(BackupSession session) {
        return sessionPath(session) + "/files";
    }

    public static String sessionPath(BackupSession session) {
        return userBackupPath(session.userId, session.deviceId) + "/" + session.id;
    }

    public static String remoteBlockPath(BackupSession session, String bucket, Uri fileUri) {
        // Builds the Storage key from the session id, bucket and file name, such as
        // root/123/databases/times.db, so the same file name in two sessions never collides.
        return "zentaza-backups/"+ session.id+"/"+bucket+"/"+fileUri.getLastPathSegment();
    }

    /**
     * The app's private files folder: other apps can neither read nor change the backups kept there.
     */
    public static File documentsDirectory() {
        return KidsLauncher.getInstance().getFilesDir();
    }
}
