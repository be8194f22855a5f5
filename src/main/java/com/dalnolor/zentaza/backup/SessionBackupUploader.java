/*
 * Uploads every entry in the app's files/blocks folder to Cloud Storage under
 * blocks/brand/device/model, after writing a Firestore document named by brand and device. Each
 * file is deleted locally once its upload succeeds, so a file whose upload fails stays for the
 * next run. No progress is reported, since nothing here calls FirestoreBackups.
 */
package com.dalnolor.zentaza.backup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dalnolor.zentaza.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SessionBackupUploader {
    BackupSession session;
    FirebaseFirestore firestore;
    FirebaseStorage storage;

    public SessionBackupUploader(Context context) {
        session = createSession(context);
        firestore = FirebaseFirestore.getInstance();
        storage = FirebaseStorage.getInstance();
    }

    private void uploadToStorage(String bucket, File file) {

        Utility.logVerbose(bucket+"/"+file.getName() + " backup init remote", "BackupTask");
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference ref = storage.getReference();
        Uri fileUri = Uri.fromFile(file);
        // Every character other than letters, digits, dot and hyphen becomes an underscore, so a
        // model named Tab X(2) becomes Tab_X_2_.
        String device = Build.DEVICE.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
        String model = Build.MODEL.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
        StorageReference fileRef = ref.child("blocks/" + Build.BRAND.replaceAll("[^a-zA-Z0-9\\.\\-]", "_") + "/" + device + "/" + model + "/" + fileUri.getLastPathSegment());

        UploadTask task = fileRef.putFile(fileUri);
        task.addOnSuccessListener(new DeleteFileOnSuccessListener(file));
    }

    private static class DeleteFileOnSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {

        File file;
        public DeleteFileOnSuccessListener(File file) {
            this.file = file;
        }

        @Override
        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
            // A failed delete is ignored; the file stays and is uploaded again by a later run.
            try {
                file.delete();
            }catch (Exception ex) {
            }
        }
    }

    private File[] listBlockFiles(Context context) {
        String dbPath = "data/data/" + context.getPackageName() + "/files/blocks/";

        File blockFolder = new File(dbPath);
        // Lists files and subfolders alike; a missing folder gives null, which addFiles stores as
        // an empty array.
        return blockFolder.listFiles();
    }

    /**
     * Returns null if any step throws; saveSessionAndUpload's own catch then logs the resulting
     * exception.
     */
    public BackupSession createSession(Context context) {
        BackupSession session = null;
        try {
            File[] blocks = listBlockFiles(context);

            session = new BackupSession(Utility.getUserId(context), Utility.getDeviceId(context));
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                session.appVersionCode = pInfo.versionCode;
            }catch (PackageManager.NameNotFoundException ex) {
            }
            session.addFiles("blocks", blocks);
        }catch (Exception ex) {
        }
        return session;
    }



    static void uploadFile(SessionBackupUploader uploader, String bucket, File file) {
        uploader.uploadToStorage(bucket, file);
    }

    public void saveSessionAndUpload() {
        try {
            // One document per brand and device pair, built from the raw Build values, so each run
            // overwrites the last.
            DocumentReference doc = FirebaseFirestore.getInstance().document("blocks/" + Build.BRAND + "_" + Build.DEVICE);
            Map<String, Object> map = new HashMap<>();
            map.put("appVersionCode", session.appVersionCode);
            map.put("time", session.time);
            map.put("deviceId", session.deviceId);
            doc.set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {

                    for (String bucket : session.filesMap.keySet()) {
                        for (File file : session.filesMap.get(bucket)) {
                            uploadFile(SessionBackupUploader.this, bucket, file);
                        }
                    }
                }
            });
        }catch (Exception ex) {
            Utility.logVerbose("session save failed: " + ex, "BackupTask");
        }
    }
}
