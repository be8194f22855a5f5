/*
 * Copies the app's preference XML files and two named database files into a folder under the
 * documents directory, and reports progress to the shared FirestoreBackups instance. The
 * constructor builds a BackupSession with user id LOCAL and, as a side effect of createSession,
 * sets backupDir. startBackup then registers and starts one AsyncTask per file. Each copy lands at
 * backupDir/zentaza-backups/<sessionId>/<bucket>/<fileName>, the layout LocalRestoreTask reads
 * back.
 */
package com.dalnolor.zentaza.backup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.firebase.model.Device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class LocalBackupTask {

  private static final String[] databaseNames = { "KidsLauncher.db3", "times.db" };
  private static final String[] preferenceSuffixes = { "_preferences.xml" };
  BackupSession session;
  FirestoreBackups backups;
  File backupDir;
  int versionCode;
  public LocalBackupTask(Context context) {
    session = createSession(context);
    session.operation = BackupSession.BACKUP;
    backups = FirestoreBackups.getInstance();
    try {
      versionCode = context.getPackageManager()
        .getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      //ignore. Won't happen
    }
  }

  public void startBackup(){

    backups.setCurrentSession(session);
    //iterate through session, initiate a backup task
    for (String bucket : session.filesMap.keySet()) {
      for (File file : session.filesMap.get(bucket)) {
        backupFile(bucket, file);
      }
    }
  }

  private File[] listDatabaseFiles(Context context) {
    File databases = new File("data/data/" + context.getPackageName() + "/databases/");
    return databases.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String filename) {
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
    // backupDir is set here and not in the constructor, and BackUpTask needs it to be non-null, so
    // createSession must run before startBackup.
    this.backupDir = KPFirebaseStorage.getDocumentsDir();
    // A local session carries the user id LOCAL, not one read from Utility.
    BackupSession backupSession = new BackupSession("LOCAL", Utility.getDeviceId(context));
    try {
      backupSession.appVersionCode = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      //ignore. Won't happen
    }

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
          if (filename.endsWith(l)) {
            return true;
          }
        }
        return false;
      }
    });
  }

  private void backupFile(String bucket, File file) {
    Utility.logVerbose(bucket + "/" + file.getName() + " backup init", "BackupTask");
    // The key is registered before the task starts, so the completion or failure mark that the
    // task posts refers to an existing entry.
    backups.addBackupFile(bucket + "." + file.getName());
    new BackUpTask(file, bucket).execute();
  }

  /**
   * Copies in 1 KB chunks until read returns -1. The nested finally blocks close the input stream
   * even when opening the output fails. FileOutputStream truncates an existing destination, so a
   * repeated backup overwrites the earlier copy.
   */
  public static void copyFile(File sourceFile, File destFile) throws IOException {

    FileInputStream fis = new FileInputStream(sourceFile);
    try {
      FileOutputStream fos = new FileOutputStream(destFile);
      try {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = fis.read(buffer)) > 0) {
          fos.write(buffer, 0, length);
        }
      } finally {
        fos.close();
      }
    } finally {
      fis.close();
    }
  }

  public void onCopyComplete(String fileName, String folder, String absolutePath) {
    backups.markBackupComplete(folder + "." + fileName);
    Utility.logVerbose("copy complete " + fileName + ", " + absolutePath, "BackupTask");
  }

  class BackUpTask extends AsyncTask<Void, String, Void> {
    File file;
    String fileGroup;

    BackUpTask(File file, String fileGroup) {
      this.file = file;
      this.fileGroup = fileGroup;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      Uri uri = Uri.fromFile(file);
      // For times.db in bucket databases, this resolves to
      // backupDir/zentaza-backups/<sessionId>/databases/times.db.
      File newFile = new File(backupDir, KPFirebaseStorage
        .buildStoragePath(session, fileGroup, uri));
      Utility.logVerbose("Backup " + file.toString(), "BackupTask");
      try {
        // mkdirs creates the session and bucket folders on first use. createNewFile returns false
        // for an existing file, which does no harm because copyFile truncates it.
        newFile.getParentFile().mkdirs();
        newFile.createNewFile();
        copyFile(file, newFile);
        Utility.logVerbose("Backup " + file.toString() + " complete", "BackupTask");
        // Success is reported through publishProgress, so onCopyComplete runs on the main thread,
        // while the failure mark below is made from the worker thread.
        publishProgress(newFile.getAbsolutePath());
      } catch (IOException e) {
        // copy failed
        e.printStackTrace();
        backups.markBackupFailed(fileGroup + "." + file.getName());
      }

      return null;
    }

    @Override
    protected void onProgressUpdate(String... strings) {
      super.onProgressUpdate(strings);
      onCopyComplete(file.getName(), fileGroup, strings[0]);
    }
  }
}
