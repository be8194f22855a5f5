/*
 * Backs up the app's own databases and default preferences to Firebase. The constructor lists the
 * matching files into a new BackupSession. saveSessionAndUpload then writes the session document
 * to Firestore and, only if that write succeeds, uploads each file to Cloud Storage. Each file's
 * key is added to the FirestoreBackups singleton when its upload starts. It is ended once the
 * download URL is recorded in the session's files collection, or when a step fails, and this is
 * how progress reaches the singleton's listeners.
 */
package com.dalnolor.zentaza.backup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dalnolor.zentaza.Utility;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

public class DataBackupUploader {
    /**
     * Names are matched exactly, so side files with longer names, such as times.db-journal, are
     * left out.
     */
    private static final String[] DATABASE_FILE_NAMES = {
            "KidsLauncher.db3",
            "times.db",
    };

    /**
     * Names are matched as endings, so settings_preferences.xml is included and settings.xml is
     * not.
     */
    private static final String[] PREFERENCE_SUFFIXES = {
            "_preferences.xml",
    };

    BackupSession session;
    FirebaseFirestore firestore;
    FirebaseStorage storage;
    FirestoreBackups backups;



    public DataBackupUploader(Context context) {
        session = createSession(context);
        session.operation = BackupSession.BACKUP;
        firestore = FirebaseFirestore.getInstance();
        storage = FirebaseStorage.getInstance();
        backups = FirestoreBackups.getInstance();
    }

    /**
     * Static helper through which the anonymous completion callback starts each upload.
     */
    static void uploadFile(DataBackupUploader uploader, String bucket, File file) {
        uploader.uploadToStorage(bucket, file);
    }

    static String[] getDatabaseFileNames() {
        return DATABASE_FILE_NAMES;
    }

    static String[] getPreferenceSuffixes() {
        return PREFERENCE_SUFFIXES;
    }

    private void uploadToStorage(final String bucket, File file) {

        Utility.logVerbose(bucket + "/" + file.getName() + " backup init remote", "BackupTask");
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference ref = storage.getReference();
        Uri fileUri = Uri.fromFile(file);
        // The remote path is keyed by session id, bucket and file name, so each run's files land
        // in their own folder.
        StorageReference fileRef = ref.child(BackupPaths.remoteBlockPath(session, bucket, fileUri));

        UploadTask task = fileRef.putFile(fileUri);
        // The key is the bucket, a dot and the file name, for example databases.times.db. The
        // success path rebuilds the same key from the Storage reference's name, which is the file
        // name at the end of this path.
        backups.addBackupFile(bucket + "." + file.getName());
        // A failed upload ends the file's key as failed, so the backup ends but is not reported
        // complete.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                backups.markBackupFailed(bucket + "." + file.getName());
            }
        }).addOnSuccessListener(new UploadCompleteListener(session, bucket, BackupSession.BACKUP));
    }

    private File[] listDatabaseFiles(Context context) {
        // Only the named files directly inside this folder are listed; subfolders are not
        // searched.
        String dbPath = "data/data/" + context.getPackageName() + "/databases/";

        File dbFolder = new File(dbPath);
        // Null when the folder is missing; addFiles stores an empty array under "databases".
        return dbFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                for (String filename : getDatabaseFileNames()) {
                    if (name.equals(filename))
                        return true;
                }
                return false;
            }
        });
    }

    private File[] listPreferenceFiles(Context context) {
        String prefPath = "data/data/" + context.getPackageName() + "/shared_prefs/";

        File prefFolder = new File(prefPath);
        // Null when the folder is missing; addFiles stores an empty array under "shared_prefs".
        return prefFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                for (String filename : getPreferenceSuffixes()) {
                    if (name.endsWith(filename))
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Files are listed once, here, when the uploader is built, so files created later are not part
     * of this session. If the package lookup fails, the version code stays 0.
     */
    public BackupSession createSession(Context context) {
        File[] prefs = listPreferenceFiles(context);

        File[] dbfiles = listDatabaseFiles(context);

        BackupSession session = new BackupSession(Utility.getUserId(context), Utility.getDeviceId(context));
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            session.appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
        }

        session.addFiles("shared_prefs", prefs);
        session.addFiles("databases", dbfiles);
        return session;
    }

    public void saveSessionAndUpload() {
        FirebaseFirestore fs =
                FirebaseFirestore.getInstance();
        String sessionPath = BackupPaths.sessionPath(session);
        DocumentReference doc = fs.document(sessionPath);
        Map<String, Object> docData = new HashMap<>();
        // Only version, time and device id are stored as fields; the user id and session id are
        // carried in the document path.
        docData.put("appVersionCode", session.appVersionCode);
        docData.put("time", session.time);
        docData.put("deviceId", session.deviceId);
        doc.set(docData).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // A failed write uploads nothing and ends the backup, so the screen stops waiting.
                if (!task.isSuccessful()) {
                    backups.markBackupComplete("");
                    return;
                }
                // The session becomes current only after the document write succeeds, and before
                // any upload is queued.
                backups.setCurrentSession(session);
                // Every file in every bucket gets its own upload; an empty bucket adds nothing.
                for (String bucket : session.filesMap.keySet()) {
                    for (File block : session.filesMap.get(bucket)) {
                        uploadFile(DataBackupUploader.this, bucket, block);
                    }
                }
            }
        });
    }

    /**
     * Second stage of a file's upload: after the bytes are stored, it fetches the download URL,
     * and only then records the file and ends its key.
     */
    private class UploadCompleteListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
        BackupSession session;
        String bucket;


        public UploadCompleteListener(BackupSession session, String bucket, int operation) {
            this.session = session;
            this.bucket = bucket;
        }

        @Override
        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
            taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri url) {
                    recordFile(taskSnapshot, url);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    backups.markBackupFailed(bucket + "." + taskSnapshot.getStorage().getName());
                }
            });
        }

        private void recordFile(UploadTask.TaskSnapshot taskSnapshot, Uri url) {
            String name = taskSnapshot.getStorage().getName();



            Utility.logVerbose("uploading  " + taskSnapshot.getStorage().getName() + ", " + url.toString(), "BackupTask");

            // document() with no argument makes a new auto-id document under the session's files
            // collection, one per uploaded file.
            DocumentReference fileDoc = FirebaseFirestore.getInstance().document(BackupPaths.sessionPath(session)).collection("files").document();
            Map<String, Object> fileMap = new HashMap<>();
            fileMap.put("bucket", bucket);
            fileMap.put("name", name);
            fileMap.put("url", url.toString());
            // The file record write is not awaited; the key is ended right away, whether or not
            // the record is saved.
            fileDoc.set(fileMap);
            backups.markBackupComplete(bucket + "." + name);

            Utility.logVerbose("upload complete " + taskSnapshot.getStorage().getName() + ", " + url.toString(), "BackupTask");
        }
    }

}
