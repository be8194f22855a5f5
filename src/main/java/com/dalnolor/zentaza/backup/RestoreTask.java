/*
 * Restores a backup session's files from cloud storage into the app's own data directories.
 * restore() lists the session's file records in Firestore and registers each one as bucket.name
 * with the shared FirestoreBackups tracker. It then checks that the target path stays inside its
 * bucket and downloads the file through a temporary copy. Each record ends with markBackupComplete
 * for its bucket.name, whether it is skipped, downloaded or fails, and a failed or empty listing
 * ends with markBackupComplete(""). After the default preferences file is downloaded,
 * restorePreferences replaces the live default SharedPreferences with its contents.
 */
package com.dalnolor.zentaza.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.utils.XmlUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RestoreTask {
    BackupSession session;
    FirestoreBackups firestoreBackups;
    FirebaseFirestore firestore;
    String packageName;
    /**
     * Held weakly so a pending download does not keep the caller's context alive;
     * restorePreferences does nothing once the context is gone.
     */
    WeakReference<Context> contextRef;
    /**
     * Changes the caller's session object: its operation is set to RESTORE before restore() runs.
     */
    public RestoreTask(Context context,
                       BackupSession session) {
        this.session = session;
        this.session.operation = BackupSession.RESTORE;
        firestoreBackups = FirestoreBackups.getInstance();
        firestore = FirebaseFirestore.getInstance();
        this.packageName = context.getPackageName();
        this.contextRef = new WeakReference<>(context);
    }
    /**
     * Call this after the constructor, which has already switched the session to RESTORE. The
     * tracker gets the session before any file is added to it.
     */
    public void restore() {
        firestoreBackups.setCurrentSession(session);
        firestore.collection(KPFirebaseStorage.getSessionFilesPath(session))
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (!task.isSuccessful()) {
                            firestoreBackups.markBackupComplete("");
                            return;
                        }
                        List<DocumentSnapshot> docs = task.getResult().getDocuments();
                        FirebaseStorage storage = FirebaseStorage.getInstance();
                        if (docs.isEmpty()) {
                            firestoreBackups.markBackupComplete("");
                            return;
                        }
                        for (DocumentSnapshot doc : docs) {
                            final String url = doc.getString("url");
                            String bucket = doc.getString("bucket");
                            String fileName = doc.getString("name");
                            // Each file is registered before its download starts, so the tracker
                            // counts it until the matching markBackupComplete below.
                            firestoreBackups.addBackupFile(bucket + "." + fileName);

                            Utility.logVerbose("Restoring " + bucket + "." + fileName, "RestoreTask");
                            StorageReference fileRef = storage.getReferenceFromUrl(url);

                            // Bucket and name come straight from the stored record, so the
                            // resulting path is checked before anything is written.
                            final File file = KPFirebaseStorage.getAppFile(packageName, bucket, fileName);
                            if (!isInsideBucket(bucket, file)) {
                                Utility.logVerbose("Skipping " + bucket + "." + fileName, "RestoreTask");
                                firestoreBackups.markBackupComplete(bucket + "." + fileName);
                                continue;
                            }
                            // Downloads to a temporary file and replaces any existing copy only once it succeeds.
                            final File tmp = new File(file.getPath() + ".tmp");
                            // Both callbacks report the same bucket.name key, so a failed download
                            // still closes its entry in the tracker.
                            fileRef.getFile(tmp).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                    // Preferences are read from the final path, so the rename has
                                    // to happen before restorePreferences.
                                    tmp.renameTo(file);
                                    Utility.logVerbose("Restored " + bucket + "." + fileName, "RestoreTask");
                                    restorePreferences(bucket, file);
                                    firestoreBackups.markBackupComplete(bucket + "." + fileName);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    tmp.delete();
                                    firestoreBackups.markBackupComplete(bucket + "." + fileName);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Accepts a bucket only when it is a single plain path segment, because a bucket like a/b
     * differs from its getName() result b. Both paths are then resolved canonically, which follows
     * links and .. segments. Example: bucket shared_prefs with name ../databases/app.db resolves
     * to a sibling folder, fails the prefix test and returns false. The separator appended to base
     * stops a folder such as shared_prefs_old from matching shared_prefs. Any IOException while
     * resolving counts as outside.
     */
    private boolean isInsideBucket(String bucket, File file) {
        if (bucket == null || bucket.isEmpty() || ".".equals(bucket) || "..".equals(bucket)
                || !bucket.equals(new File(bucket).getName())) {
            return false;
        }
        try {
            String base = KPFirebaseStorage.getAppFile(packageName, bucket, "").getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs only while the context is alive, for the shared_prefs bucket, and for a file whose name
     * contains the package name followed by _preferences. Other restored files stay as plain
     * files.
     */
    private void restorePreferences(String bucket, File file) {
        if (contextRef.get() != null && "shared_prefs".equals(bucket) && file.getName().contains(packageName + "_preferences")) {
            BufferedInputStream input = null;
            try {
                input = new BufferedInputStream(new FileInputStream(file), 16 * 1024);
                // Values come back typed from the XML map; a type not matched below is dropped
                // rather than written.
                Map<String, ?> prefs = XmlUtils.readMapXml(input);
                SharedPreferences current = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
                SharedPreferences.Editor edit = current.edit();
                // Keys missing from the backup are removed by name, so they do not survive the
                // restore: from Android 11 a clear() hands the preference listeners a null key.
                for (String old : current.getAll().keySet()) edit.remove(old);
                Set<String> keys = prefs.keySet();
                for (String key : keys) {
                    Object val = prefs.get(key);
                    if (val instanceof String)
                        edit.putString(key, (String) val);
                    else if (val instanceof Integer)
                        edit.putInt(key, (Integer) val);
                    else if (val instanceof Long)
                        edit.putLong(key, (Long) val);
                    else if (val instanceof Boolean)
                        edit.putBoolean(key, (Boolean) val);
                    else if (val instanceof Float)
                        edit.putFloat(key, (Float) val);
                    else if (val instanceof Set<?>)
                        edit.putStringSet(key, (Set<String>) val);
                }
                // commit() writes synchronously, and nothing is applied before it. An exception
                // while reading or converting therefore leaves the current preferences as they
                // were, and the exception is swallowed. The file itself stays on disk either way.
                edit.commit();
            } catch (Exception e) {
            } finally {
                try {
                    if (input != null) input.close();
                } catch (IOException e) {

                }
            }
        }
    }
}
