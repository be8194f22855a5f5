/*
 * Copies the app's preference XML files and selected databases into a folder under the documents
 * directory, using one AsyncTask per file. The constructor builds the session through
 * createSession, which also sets backupDir, so the tasks started by startBackup depend on that
 * call having run. Each file is registered with FirestoreBackups under category.fileName before
 * its task starts. The task then reports success through publishProgress and onFileCopied, which
 * marks the key complete, or marks the key failed on an IOException.
 */
package com.dalnolor.zentaza.backup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalnolor.zentaza.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;

public class BackupCreator {

    BackupSession session;
    File backupDir;
    FirestoreBackups backups;
    /**
     * Read again in the constructor after createSession has stored the same value in the session;
     * it stays 0 if the package lookup fails.
     */
    int versionCode;


    public BackupCreator(Context context) {
        session = createSession(context);
        session.operation = BackupSession.BACKUP;

        backups = FirestoreBackups.getInstance();

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    /**
     * Must match LocalBackupRestorer's list, or a database would be copied out but not found on
     * restore.
     */
    private static final String databaseNames[] = {
            "KidsLauncher.db3",
            "times.db",
    };

    final static String [] getDatabaseNames(){
        return databaseNames;
    }
    private static final String prefsSuffixes[] = {
            "_preferences.xml"
    };

    final static String [] getPrefsSuffixes(){
        return prefsSuffixes;
    }

    /**
     * The key is added before the task is queued, so it already exists when onFileCopied or
     * markBackupFailed names it.
     */
    private void backupFile(final String category, final File file) {
        Utility.logVerbose(category + "/" + file.getName() + " backup init", "BackupTask");
        backups.addBackupFile( category + "." + file.getName());
        new BackupFileTask(file, category).execute();
    }


    public static void copyFile(File source, File dest) throws IOException {
        FileInputStream is = new FileInputStream(source);
        try {
            OutputStream os = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[1024];
                int length;
                while ((length = is.read(buf)) > 0) {
                    os.write(buf, 0, length);
                }
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }


    class BackupFileTask extends AsyncTask<Void, String, Void> {
        File sourceFile;
        String category;

        BackupFileTask(File sourceFile, String category) {
            this.sourceFile = sourceFile;
            this.category= category;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Uri localUri = Uri.fromFile(sourceFile);

            // The destination is placed under backupDir, on a path that
            // BackupPaths.remoteBlockPath builds from the session, the category and the file URI.
            File destFile = new File(backupDir, BackupPaths.remoteBlockPath(session, category, localUri));
            String progress[] = new String[1];
            Utility.logVerbose("Backup " + sourceFile.toString(), "BackupTask");
            try {
                // Missing parent folders are created first. On IOException the trace is printed
                // and the file's key is marked failed, so the backup ends but is not reported
                // complete.
                destFile.getParentFile().mkdirs();
                destFile.createNewFile();
                copyFile(sourceFile, destFile);
                Utility.logVerbose("Backup " + sourceFile.toString() + " complete", "BackupTask");
                // The absolute path of the copy travels through publishProgress as values[0], and
                // onFileCopied only logs it.
                progress[0] = destFile.getAbsolutePath();
                publishProgress(progress);
            } catch (IOException e) {
                e.printStackTrace();
                backups.markBackupFailed(category + "." + sourceFile.getName());
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            onFileCopied(sourceFile.getName(), category, values[0]);
        }
    }


    private File[] listDatabaseFiles(final Context context) {
        // Only names equal to an entry of databaseNames are kept, so side files next to the
        // databases, such as times.db-journal, are not copied.
        File db = new File("data/data/" + context.getPackageName() + "/databases/");
        return db.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                for(String dbname : getDatabaseNames()) {
                    if(filename.equals(dbname)) return true;
                }
                return false;
            }
        });
    }

    private File[] listPrefFiles(final Context context){
        File prefsDir = new File("data/data/" + context.getPackageName() + "/shared_prefs/");
        return prefsDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                for(String suffix : getPrefsSuffixes()) {
                    if(filename.endsWith(suffix)) return true;
                }
                return false;
            }
        });
    }

    
    /**
     * Lists the files first, then sets backupDir as a side effect. Calling it again replaces
     * backupDir but leaves this.session unchanged, since only the constructor assigns that field.
     */
    public BackupSession createSession(Context context) {
        File prefs[] = listPrefFiles(context);
        File databases[] = listDatabaseFiles(context);

        backupDir = BackupPaths.documentsDirectory();

        // Session type LOCAL, tied to this device's id; appVersionCode is left unset if the
        // package lookup below fails.
        BackupSession session = new BackupSession("LOCAL", Utility.getDeviceId(context));
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            session.appVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }

        session.addFiles("shared_prefs", prefs);
        session.addFiles("databases", databases);
        return session;
    }


    /**
     * Runs on the UI thread, called from onProgressUpdate.
     */
    public void onFileCopied(String fileName, String category, String backupFileName) {
        backups.markBackupComplete(category + "." + fileName);
        Utility.logVerbose("copy complete " +fileName + ", " + backupFileName, "BackupTask");
    }

    /**
     * Every file in each category of filesMap gets its own task; with AsyncTask's default serial
     * executor, these copy one at a time.
     */
    public void startBackup() {
        backups.setCurrentSession(session);
        for (String category : session.filesMap.keySet()) {
            for (File file : session.filesMap.get(category)) {
                backupFile(category, file);
            }
        }
    }
}
