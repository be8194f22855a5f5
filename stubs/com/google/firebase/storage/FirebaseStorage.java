// Stand-in for com.google.firebase.storage.FirebaseStorage (firebase-storage is not served): a
// local file store. An object at path p is the file <files dir>/storage/p; its URL is gs://local/p.
package com.google.firebase.storage;

import firebasestandin.LocalFirebase;

import java.io.File;

public class FirebaseStorage {
    static final String BUCKET = "local";
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Takes a gs://local/... URL, as getDownloadUrl gives. */
    public StorageReference getReferenceFromUrl(String url) {
        String prefix = "gs://" + BUCKET + "/";
        if (url == null || !url.startsWith(prefix)) {
            throw new IllegalArgumentException("Not a URL of this storage: " + url);
        }
        return getReference().child(url.substring(prefix.length()));
    }

    File fileFor(String path) {
        return new File(LocalFirebase.dir("storage"), path);
    }
}
