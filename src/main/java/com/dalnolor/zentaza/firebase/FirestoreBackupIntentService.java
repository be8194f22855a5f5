/*
 * Background service that handles each intent by building a DataBackupUploader on this service and
 * calling saveSessionAndUpload.
 */
package com.dalnolor.zentaza.firebase;

import android.content.Intent;

import com.dalnolor.zentaza.backup.DataBackupUploader;

public class FirestoreBackupIntentService extends FirestoreIntentService {


    public FirestoreBackupIntentService() {
        super("FirestoreBackupIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new DataBackupUploader(this).saveSessionAndUpload();
    }


}
