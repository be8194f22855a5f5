/*
 * Restores a local backup session by copying its files from the documents directory back into the
 * app's data folders and reloading the default preferences. restoreSession lists the session's
 * saved preference and database files, registers a bucket.name key for each with FirestoreBackups,
 * and then starts one AsyncTask per file. Each task overwrites the matching app file. When the
 * file is the app's default preferences file, the task also pushes its values into the live
 * SharedPreferences. Each task then marks its key complete.
 */
package com.dalnolor.zentaza.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dalnolor.zentaza.utils.XmlUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

public class LocalRestoreTask {
  BackupSession session;
  private static final String[] databaseNames = { "KidsLauncher.db3", "times.db" };
  private static final String[] preferenceSuffixes = { "_preferences.xml" };
  FirestoreBackups backups;
  /**
   * The context is held weakly so a pending restore does not keep it alive; packageName is copied
   * at construction so file paths still resolve after the context is collected.
   */
  WeakReference<Context> contextRef;
  String packageName;

  public LocalRestoreTask(Context context, BackupSession session) {
    this.session = session;
    // The caller's session object is changed in place to the RESTORE operation.
    this.session.operation = BackupSession.RESTORE;
    backups = FirestoreBackups.getInstance();
    packageName = context.getPackageName();
    contextRef = new WeakReference<>(context);
  }

  private File[] listRestoredDatabases() {
    File externalRoot = KPFirebaseStorage.getDocumentsDir();
    // Reads the layout that LocalBackupTask writes:
    // <documents>/zentaza-backups/<sessionId>/databases.
    File filesFolder = new File(externalRoot, "zentaza-backups/" + session.id + "/databases" );
    return filesFolder.listFiles(new FilenameFilter() {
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

  private File[] listRestoredPreferences() {
    File externalRoot = KPFirebaseStorage.getDocumentsDir();
    File preferencesFolder = new File(externalRoot, "zentaza-backups/" + session.id + "/shared_prefs" );
    return preferencesFolder.listFiles(new FilenameFilter() {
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

  public void restoreSession(){

    //create session
    backups.setCurrentSession(session);
    //add all files to restore
    File [] preferences = listRestoredPreferences();
    File [] databases = listRestoredDatabases();

    session.addFiles("shared_prefs", preferences);
    session.addFiles("databases", databases);
    //register all files before any restore task can complete
    for (Map.Entry<String, File[]> fileGroupEntry :  session.filesMap.entrySet()) {
      for (File file : fileGroupEntry.getValue()) {
        backups.addBackupFile(fileGroupEntry.getKey() + "." + file.getName());
      }
    }
    //iterate through the files and start each restore task
    for (Map.Entry<String, File[]> fileGroupEntry :  session.filesMap.entrySet()) {

      for (File file : fileGroupEntry.getValue()) {
        RestoreAsyncTask task = new RestoreAsyncTask(fileGroupEntry.getKey(), file.getName(),
          file.getAbsolutePath());
        task.execute();
      }
    }
  }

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

  private class RestoreAsyncTask extends AsyncTask<Void, Object, Void> {

    String fileGroup;
    String fileName;
    String path;
    public RestoreAsyncTask(String fileGroup, String fileName, String originalPath) {
      this.fileGroup = fileGroup;
      this.fileName = fileName;
      this.path = originalPath;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      File appRoot = KPFirebaseStorage.getAppFile(packageName, fileGroup, fileName);
      File originalFile = new File(path);
      try {
        // copyFile truncates the live app file, for example
        // data/data/<package>/databases/times.db, and replaces its contents with the backup copy.
        copyFile(originalFile, appRoot);
        restorePreferences(fileGroup, originalFile);
        publishProgress();
      } catch (IOException e) {
        // An IOException also marks the key complete, so the session sees this file as finished
        // whether or not the copy worked.
        backups.markBackupComplete(fileGroup + "." + fileName);
      }
      return null;
    }
    @Override
    protected void onProgressUpdate(Object... values) {
      super.onProgressUpdate(values);
      // Runs on the main thread after publishProgress, once both the copy and any preference
      // reload have finished.
      backups.markBackupComplete(fileGroup + "." + fileName);
    }
  }


  private void restorePreferences(String fileGroup, File originalFile) {
    if (contextRef.get() == null) {
      return;
    }
    // Only the default preferences file, named <package>_preferences.xml, is reloaded; other
    // preference files and all databases are restored by the file copy alone.
    if (!"shared_prefs".equals(fileGroup) ||
      !originalFile.getName().contains(packageName + "_preferences")) {
      return;
    }
    BufferedInputStream buf = null;
    try {
      buf = new BufferedInputStream(new FileInputStream(
        originalFile), 16 * 1024);
      Map<String, ?> entries = XmlUtils.readMapXml(buf);

      Context context = contextRef.get();
      // A SharedPreferences instance that is already loaded keeps its in-memory values, so the
      // parsed entries are written through the editor for the running app to see them.
      SharedPreferences newPrefs =
        PreferenceManager.getDefaultSharedPreferences(context);

      SharedPreferences.Editor editor = newPrefs.edit();
      // Keys missing from the backup are removed by name: from Android 11 a clear() hands the
      // preference listeners a null key.
      for (String old : newPrefs.getAll().keySet()) editor.remove(old);
      // Each value is written with the setter for its runtime type, for example an Integer 3
      // through putInt; a value of any other type, such as a Double, is dropped.
      for (Map.Entry<String, ?> item : entries.entrySet()) {
        String key = item.getKey();
        Object value = item.getValue();
        if (value instanceof String) {
          editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
          editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
          editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
          editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
          editor.putFloat(key, (Float) value);
        } else if (value instanceof Set<?>) {
          editor.putStringSet(key, (Set<String>) value);
        }
      }
      // commit writes synchronously, and this runs inside doInBackground, so the disk write stays
      // off the main thread.
      editor.commit();
    } catch (Exception ex) {
      // Ignore parsing error
    } finally {
      try {
        if (buf != null) {
          buf.close();
        }
      } catch (IOException ex) {
        // Ignore.
      }
    }
  }
}
