/*
 * Restores a local backup kept under the documents directory. startRestore lists the preference
 * and database files in zentaza-backups/<session id>/, adds them to the session, registers one key
 * per file with FirestoreBackups, then starts one LocalRestoreTask per file. Each task copies its
 * file into private storage on a background thread and, for the preference XML, rewrites the
 * default shared preferences from it. Completion is reported back on the UI thread through
 * publishProgress. The constructor must run first, because it flags the session as a restore.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

/**
 * Copies files from the local folder zentaza-backups/<session id>/ back into private storage,
 * then reloads the default preferences from the copied XML.
 */
public class LocalBackupRestorer {


    String packageName;
    /**
     * Weak, so queued tasks do not keep the Context alive; restorePreferences skips the reload
     * once it has been cleared.
     */
    WeakReference<Context> contextRef;

    BackupSession session;
    FirestoreBackups backups;


    public LocalBackupRestorer(Context context, BackupSession session) {

        this.session = session;
        // Set to RESTORE here, where BackupCreator sets BACKUP.
        session.operation = BackupSession.RESTORE;

        backups = FirestoreBackups.getInstance();

        this.packageName = context.getPackageName();
        this.contextRef = new WeakReference<Context>(context);
    }


    static void restoreFile(LocalBackupRestorer restorer, String category, File srcFile){
        restorer.restorePreferences(category, srcFile);
    }

    /**
     * Exact names accepted from the backup's databases folder. This must match BackupCreator's
     * list, or a database would be backed up but never restored, or the reverse.
     */
    private static final String databaseNames[] = {
            "KidsLauncher.db3",
            "times.db",
    };

    final static String [] getDatabaseNames(){
        return databaseNames;
    }
    /**
     * Suffix match, so every preference file ending in _preferences.xml is copied back, though
     * only this package's file reloads the live preferences.
     */
    private static final String prefsSuffixes[] = {
            "_preferences.xml"
    };

    final static String [] getPrefsSuffixes(){
        return prefsSuffixes;
    }


    /**
     * Streams in 1024-byte chunks until read returns -1, creating or truncating dest. Both streams
     * close in finally blocks, the output before the input. A missing source throws before dest is
     * opened, so dest is left untouched.
     */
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


    private File[] listDatabaseFiles() {
        // The path is built from the session id, so the session must carry the id of the backup
        // being restored. File.listFiles returns null when the folder is missing or unreadable,
        // and that null is what reaches session.addFiles.
        File db = new File(BackupPaths.documentsDirectory(), "zentaza-backups/"+session.id + "/databases");
        File[] dbFiles = db.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                for(String dbname : getDatabaseNames()) {
                    if(filename.equals(dbname)) return true;
                }
                return false;
            }
        });
        return dbFiles;
    }



    // Replaces the default shared preferences with the values read from the backed-up XML file.
    private void restorePreferences(String category, File srcFile) {

        if(contextRef.get() == null)
            return;

        if(!"shared_prefs".equals(category))
            return;

        String prefsExpected = packageName+"_preferences";
        if(!srcFile.getName().contains(prefsExpected))
            return;

        BufferedInputStream in=null;
        try {

            in = new BufferedInputStream(
                    new FileInputStream(srcFile)
                    , 16 * 1024);

            // Parsing finishes before the clear below, so a malformed file hits the catch and the
            // current preferences are kept.
            Map<String, Object> data = XmlUtils.readMapXml(in);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
            SharedPreferences.Editor editor = prefs.edit();
            // Committed separately, so keys absent from the backup are gone after the restore;
            // only String, Integer, Long, Boolean, Float and Set values are written back.
            editor.clear().commit();
            for (String key : data.keySet()) {
                Object val = data.get(key);
                if(val instanceof String){
                    editor.putString(key, (String)val);
                }else if(val instanceof Integer){
                    editor.putInt(key, (Integer)val );
                }else if(val instanceof Long){
                    editor.putLong(key, (Long)val );
                }else if(val instanceof Boolean){
                    editor.putBoolean(key, (Boolean)val );
                }else if(val instanceof Float){
                    editor.putFloat(key, (Float)val );
                }else if(val instanceof Set<?>){
                    editor.putStringSet(key, (Set<String>)val );
                }
            }
            editor.commit();

        } catch (Exception e) {  } finally {
            try { in.close(); } catch (IOException e) {}
        }
    }

    private File[] listPrefFiles(){
        File prefsDir = new File(BackupPaths.documentsDirectory(), "zentaza-backups/"+session.id + "/shared_prefs");
        File[] prefFiles = prefsDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                for(String suffix : getPrefsSuffixes()) {
                    if(filename.endsWith(suffix)) return true;
                }
                return false;
            }
        });
        return prefFiles;
    }

    /**
     * One task per file; category and fileName also form the key that startRestore registers, so
     * both must be built the same way.
     */
    private class LocalRestoreTask extends AsyncTask<Void, Object, Void> {

        String category;
        String fileName;
        String sourcePath;

        public LocalRestoreTask(String backupCategory, String fileName, String path) {
            this.category = backupCategory;
            this.fileName = fileName;
            this.sourcePath = path;
        }


        @Override
        protected Void doInBackground(Void... voids) {

            // The destination is the live private file, which copyFile overwrites in place.
            File destFile = BackupPaths.privateFile(packageName, category, fileName);
            File srcFile = new File(sourcePath);
            try {
                copyFile(srcFile, destFile);
                // The reload reads the backup copy, not the destination; both hold the same bytes
                // once copyFile has returned.
                LocalBackupRestorer.restoreFile(LocalBackupRestorer.this, category, srcFile);
                // Reached only after the copy returns; it moves the completion call onto the UI
                // thread through onProgressUpdate.
                publishProgress();
            } catch (IOException e) {

            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            backups.markBackupComplete(category + "." + fileName);
        }
    }


    public void startRestore() {
        backups.setCurrentSession(session);

        File prefs[] = listPrefFiles();
        File databases[] = listDatabaseFiles();

        // These entries are what the two loops below iterate, and each file name becomes a key
        // suffix, for example databases.times.db.
        session.addFiles("shared_prefs", prefs);
        session.addFiles("databases", databases);

        // Every key is registered before any task starts, so the pending list cannot empty while
        // files are still to be restored.
        for(Map.Entry<String, File[]> entry : session.filesMap.entrySet()){
            for (File file : entry.getValue()) {
                backups.addBackupFile( entry.getKey() + "." + file.getName());
            }
        }
        for(Map.Entry<String, File[]> entry : session.filesMap.entrySet()){
            for (File file : entry.getValue()) {
                // execute() queues the task on AsyncTask's default serial executor, so the copies
                // run one after another.
                new LocalRestoreTask(entry.getKey(), file.getName(), file.getAbsolutePath()).execute();

            }
        }
    }
}
