// Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore is not served):
// one local document (see FirebaseFirestore). set() takes a map or a plain object.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String name) {
        return firestore.collection(path + "/" + name);
    }

    /** Replaces the document's fields with those of data (a Map or an object's fields). */
    public Task<Void> set(Object data) {
        try {
            Map<String, Object> fields = FirebaseFirestore.GSON.fromJson(
                    FirebaseFirestore.GSON.toJsonTree(data), new TypeToken<Map<String, Object>>() { }.getType());
            firestore.write(path, fields);
            return Tasks.forResult(null);
        } catch (IOException | RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DocumentSnapshot> get() {
        try {
            return Tasks.forResult(new DocumentSnapshot(this, firestore.read(path)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> delete() {
        firestore.documentFile(path).delete();
        return Tasks.forResult(null);
    }
}
