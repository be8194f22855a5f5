/*
 * Uploads the app's preference XML files and two named database files to Firebase Storage and
 * records the backup in Firestore. The constructor snapshots the files to send into a
 * BackupSession. startBackup first writes a session document and uploads the listed files only
 * once that write succeeds. Each upload registers a bucket.filename key with the shared
 * FirestoreBackups instance. The success listener adds a per-file document holding the download
 * URL before marking that key complete, and a failed upload marks the key failed.
 */
package com.dalnolor.zentaza.backup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.dalnolor.zentaza.Utility;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

public class BackupTask {

  /**
   * Database files are matched by exact name, while preference files are matched by suffix.
   */
  private static final String[] databaseNames = { "KidsLauncher.db3", "times.db" };
  private static final String[] preferenceSuffixes = { "_preferences.xml" };
  BackupSession session;
  FirebaseFirestore firestore;
  FirebaseStorage storage;

  FirestoreBackups backups;
  public BackupTask(Context context) {
    // Files are listed here, at construction, so a file created after this point is not part of
    // the backup.
    session = createSession(context);
    session.operation = BackupSession.BACKUP;
    firestore = FirebaseFirestore.getInstance();
    storage = FirebaseStorage.getInstance();
    backups = FirestoreBackups.getInstance();
  }

  public void startBackup(){
    FirebaseFirestore db  = FirebaseFirestore.getInstance();
    DocumentReference firebaseSession = db.document(KPFirebaseStorage.getSessionPath(session));
    Map<String, Object> data = new HashMap<>();
    data.put("appVersionCode", session.appVersionCode);
    data.put("time", session.time);
    data.put("deviceId", session.deviceId);
    // The session document goes to userDeviceBackups/<userId>/<deviceId>/<sessionId>, which is
    // also the parent of the per-file documents written after each upload.
    firebaseSession.set(data)
        .addOnCompleteListener(new OnCompleteListener<Void>() {
          @Override
          public void onComplete(@NonNull Task<Void> task) {
            if (!task.isSuccessful()) {
              Utility.logVerbose("session record write failed: " + task.getException(), "BackupTask");
              // When the session write fails, no file is registered or uploaded, and an empty key
              // is passed to markBackupComplete.
              backups.markBackupComplete("");
              return;
            }
            backups.setCurrentSession(session);
            //iterate through session, initiate a backup task
            for (String bucket : session.filesMap.keySet()) {
              for (File file : session.filesMap.get(bucket)) {
                uploadFile(bucket, file);
              }
            }
          }
        });
  }

  private File[] listDatabaseFiles(Context context) {
    File databases = new File("data/data/" + context.getPackageName() + "/databases/");
    return databases.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String filename) {
        // For example, times.db is accepted but times.db-journal is not.
        for (String l : databaseNames) {
          if (filename.equals(l)) {
            return true;
          }
        }
        return false;
      }
    });
  }
  public BackupSession createSession(Context context) {

    File [] filesArray = listPreferenceFiles(context);
    File [] dataBasesArray = listDatabaseFiles(context);
    BackupSession backupSession = new BackupSession(Utility.getUserId(context), Utility.getDeviceId(context));
    try {
      backupSession.appVersionCode = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      //ignore. Won't happen
    }

    // These bucket names are also the directory names under the app data folder and path segments
    // in the storage path.
    backupSession.addFiles("shared_prefs", filesArray);
    backupSession.addFiles("databases", dataBasesArray);
    return backupSession;
  }

  private File[] listPreferenceFiles(Context context) {
    File settings = new File("data/data/" + context.getPackageName() + "/shared_prefs/");
    return settings.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String filename) {
        for (String l : preferenceSuffixes) {
          // For example, app_preferences.xml passes and other.xml does not.
          if (filename.endsWith(l)) {
            return true;
          }
        }
        return false;
      }
    });
  }

  private void uploadFile(String bucket, File file) {
    Utility.logVerbose(bucket + "/" + file.getName() + " backup init remote", "BackupTask");
    FirebaseStorage.getInstance();
    StorageReference storageRef = storage.getReference();
    Uri uri = Uri.fromFile(file);
    // For a file .../databases/times.db in bucket databases, the object path is
    // zentaza-backups/<sessionId>/databases/times.db.
    StorageTask task = storageRef
        .child(KPFirebaseStorage.buildStoragePath(session, bucket, uri))
        .putFile(uri);

    // The key is registered before any listener is attached. It uses the same bucket.name form,
    // for example databases.times.db, that the failure and success listeners mark later.
    backups.addBackupFile(bucket + "." + file.getName());

    task.addOnFailureListener(
        new OnFailureListener() {
          @Override
          public void onFailure(@NonNull Exception e) {
            backups.markBackupFailed(bucket + "." + file.getName());
          }
        })
        .addOnSuccessListener(new BackupSuccessListener(session, bucket, BackupSession.BACKUP));
  }

  private class BackupSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {

    BackupSession session;
    String bucket;

    public BackupSuccessListener(BackupSession session, String bucket, int operation) {
      this.session = session;
      this.bucket = bucket;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

      Task<Uri> uriTask = taskSnapshot.getStorage().getDownloadUrl();
      // busy-wait until the download url task finishes
      while (!uriTask.isComplete()) {

      }
      if (!uriTask.isSuccessful()) {
        Utility.logVerbose("download url lookup failed: " + uriTask.getException(), "BackupTask");
        // The storage reference's name is the last segment of the object path, which
        // buildStoragePath took from the local file name, so this key matches the one registered
        // in uploadFile.
        backups.markBackupFailed(bucket + "." + taskSnapshot.getStorage().getName());
        return;
      }
      Uri downloadUrl = uriTask.getResult();

      String name = taskSnapshot.getStorage().getName();
      Utility.logVerbose("uploading  " + taskSnapshot.getStorage().getName() + ", " + downloadUrl.toString(), "BackupTask");
      DocumentReference firebaseFiles =
          FirebaseFirestore.getInstance().document(KPFirebaseStorage.getSessionPath(session))
              .collection("files").document();
      Map<String, String> data = new HashMap<>();
      data.put("bucket", bucket);
      data.put("name", name);
      data.put("url", downloadUrl.toString());

      // This write is not awaited, so the file is marked complete whether or not the Firestore
      // record succeeds.
      firebaseFiles.set(data);

      backups.markBackupComplete(bucket + "." + name);

      Utility.logVerbose("upload complete " + taskSnapshot.getStorage().getName() + ", " + downloadUrl.toString(), "BackupTask");
    }
  }
}
