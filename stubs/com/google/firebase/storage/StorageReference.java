// Stand-in for com.google.firebase.storage.StorageReference (firebase-storage is not served): one
// object path in the local file store (see FirebaseStorage).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import firebasestandin.LocalFirebase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        if (joined.equals("..") || joined.startsWith("../") || joined.contains("/../") || joined.endsWith("/..")) {
            throw new IllegalArgumentException("Path leaves the storage: " + pathString);
        }
        return new StorageReference(storage, joined);
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Copies the content at uri (file: or content:) into this object. */
    public UploadTask putFile(Uri uri) {
        File target = storage.fileFor(path);
        try (InputStream in = LocalFirebase.context().getContentResolver().openInputStream(uri)) {
            if (in == null) throw new FileNotFoundException(uri.toString());
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(this, target.length())));
        } catch (IOException | RuntimeException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    /** Copies this object into destination, replacing it. */
    public FileDownloadTask getFile(File destination) {
        File source = storage.fileFor(path);
        try {
            if (!source.isFile()) throw new FileNotFoundException("No object at " + getPath());
            File parent = destination.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            Files.copy(source.toPath(), destination.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return new FileDownloadTask(Tasks.forResult(new FileDownloadTask.TaskSnapshot(this, source.length())));
        } catch (IOException e) {
            return new FileDownloadTask(Tasks.forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        if (!storage.fileFor(path).isFile()) {
            return Tasks.forException(new FileNotFoundException("No object at " + getPath()));
        }
        return Tasks.forResult(Uri.parse("gs://" + FirebaseStorage.BUCKET + "/" + path));
    }

    public Task<Void> delete() {
        if (!storage.fileFor(path).delete()) {
            return Tasks.forException(new FileNotFoundException("No object at " + getPath()));
        }
        return Tasks.forResult(null);
    }
}
