/*
 * Process-wide singleton that tracks which backup files are still in progress. Uploaders add a
 * bucket.filename key when a file starts and end it when the file finishes or fails. When the list
 * becomes empty, every listener's onBackupComplete runs and the current session is cleared.
 */
package com.dalnolor.zentaza.backup;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class FirestoreBackups {


    public interface BackupListener {
        void onBackupFileAdded(String name);

        void onBackupComplete();
    }

    private static FirestoreBackups _instance;
    private BackupSession currentSession;
    /**
     * A list, not a set, so the same key can be held twice, and each end removes one copy.
     */
    private ArrayList<String> backupFiles = new ArrayList<>();
    private List<BackupListener> listeners = new ArrayList<>();

    public static FirestoreBackups getInstance() {
        if (_instance == null)
            _instance = new FirestoreBackups();
        return _instance;
    }


    public BackupSession getCurrentBackupSession() {
        return currentSession;
    }

    public void setCurrentSession(BackupSession session) {
        this.currentSession = session;
    }

    public synchronized void addBackupFile(String fileName) {
        backupFiles.add(fileName);
        // A listener's exception is swallowed, so it cannot stop the other listeners or the
        // uploader that called.
        for (BackupListener listener : listeners) {
            try {
                listener.onBackupFileAdded(fileName);
            } catch (Exception ex) {
            }
        }
    }

    public synchronized void markBackupComplete(String fileName) {
        backupFiles.remove(fileName);
        // With databases.times.db and shared_prefs.a_preferences.xml pending, ending the first
        // leaves one key and notifies nobody; ending the second empties the list and notifies
        // every listener. An end for a key never added still notifies when the list is already
        // empty.
        if (backupFiles.isEmpty()) {
            for (BackupListener listener : listeners) {
                try {
                    listener.onBackupComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Cleared after the listeners run, so on success they still see the session; after
            // markBackupFailed it is already null.
            currentSession = null;
        }
    }

    /**
     * Ends a file's part after a failure: the current session is dropped first, so the backup is
     * not reported complete when the last part ends.
     */
    public synchronized void markBackupFailed(String fileName) {
        currentSession = null;
        markBackupComplete(fileName);
    }

    public synchronized void addListener(BackupListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public synchronized void deleteListener(BackupListener listener) {
        listeners.remove(listener);
    }
}
