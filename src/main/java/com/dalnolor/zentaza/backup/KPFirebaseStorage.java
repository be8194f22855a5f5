/*
 * Builds the Firestore document paths, storage object paths and local file locations that the
 * backup and restore tasks share. For a session with userId u, deviceId d and id s, getSessionPath
 * gives userDeviceBackups/u/d/s. For bucket databases and file times.db, buildStoragePath gives
 * zentaza-backups/s/databases/times.db.
 */
package com.dalnolor.zentaza.backup;

import android.net.Uri;

import java.io.File;

public class KPFirebaseStorage {


  public static String buildUserDevicePath(String userId, String deviceId) {
    return "userDeviceBackups/" + userId + "/" + deviceId;
  }

  public static String getSessionPath(BackupSession session) {
    return buildUserDevicePath(session.userId, session.deviceId) + "/" + session.id;
  }

  public static String getSessionFilesPath(BackupSession session) {
    return getSessionPath(session) + "/files";
  }

  public static File getAppFile(String packageName, String fileGroup, String fileName) {
    // Local restores copy into this location, so fileGroup must be a directory name such as
    // shared_prefs or databases.
    return new File("data/data/" + packageName +"/" + fileGroup + "/" + fileName);
  }

  public static String buildStoragePath(BackupSession session, String bucket, Uri uri) {
    return "zentaza-backups/" + session.id + "/" + bucket +  "/" +  uri.getLastPathSegment();
  }

  public static File getDocumentsDir() {
    return BackupPaths.documentsDirectory();
  }
}
